package d.e.a.g;

import android.graphics.drawable.Drawable;
import android.view.View;

import d.e.a.f.g_2;

/**
 * Stand-in for the one-tap login SDK's auth page look (the SDK is not served; its page never
 * opens here): the builder's setters chain.
 */
public class a_2 {

    private a_2() {
    }

    public static class b_2 {
        public a_2 a() {
            return new a_2();
        }

        /** Dialog mode: on, width, height, x, y, bottom. */
        public b_2 a(boolean dialog, int width, int height, int x, int y, boolean bottom) {
            return this;
        }

        public b_2 a(boolean value) {
            return this;
        }

        public b_2 b(boolean value) {
            return this;
        }

        public b_2 c(boolean value) {
            return this;
        }

        public b_2 d(boolean value) {
            return this;
        }

        public b_2 e(boolean value) {
            return this;
        }

        public b_2 f(boolean value) {
            return this;
        }

        public b_2 a(int value) {
            return this;
        }

        public b_2 b(int value) {
            return this;
        }

        public b_2 c(int value) {
            return this;
        }

        public b_2 d(int value) {
            return this;
        }

        public b_2 e(int value) {
            return this;
        }

        public b_2 f(int value) {
            return this;
        }

        public b_2 g(int value) {
            return this;
        }

        public b_2 h(int value) {
            return this;
        }

        public b_2 i(int value) {
            return this;
        }

        public b_2 j(int value) {
            return this;
        }

        public b_2 k(int value) {
            return this;
        }

        public b_2 l(int value) {
            return this;
        }

        public b_2 m(int value) {
            return this;
        }

        public b_2 n(int value) {
            return this;
        }

        public b_2 o(int value) {
            return this;
        }

        public b_2 p(int value) {
            return this;
        }

        public b_2 q(int value) {
            return this;
        }

        public b_2 r(int value) {
            return this;
        }

        public b_2 a(int first, int second) {
            return this;
        }

        public b_2 a(String text) {
            return this;
        }

        public b_2 b(String text) {
            return this;
        }

        /** First agreement: name and URL. */
        public b_2 a(String name, String url) {
            return this;
        }

        /** Second agreement: name and URL. */
        public b_2 b(String name, String url) {
            return this;
        }

        /** Agreement sentence pieces. */
        public b_2 a(String first, String second, String third, String fourth, String fifth) {
            return this;
        }

        public b_2 a(Drawable drawable) {
            return this;
        }

        public b_2 b(Drawable drawable) {
            return this;
        }

        /** Loading view. */
        public b_2 a(View view) {
            return this;
        }

        /** Custom view: view, in the page's top bar, shown, click listener. */
        public b_2 a(View view, boolean inTitleBar, boolean shown, g_2 listener) {
            return this;
        }
    }
}
