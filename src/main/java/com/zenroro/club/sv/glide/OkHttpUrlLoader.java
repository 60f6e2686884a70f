package com.zenroro.club.sv.glide;

import com.bumptech.glide.n.k_2;
import com.bumptech.glide.n.q.g_2;
import com.bumptech.glide.n.q.n;
import com.bumptech.glide.n.q.o;
import com.bumptech.glide.n.q.r;

import i.e_2;

import java.io.InputStream;

/**
 * Loader that turns g_2 models into InputStreams. Every loader from the Factory shares the one
 * call factory passed in.
 */
public class OkHttpUrlLoader implements n<g_2, InputStream> {

    private final e_2.a_2 clientFactory;

    public OkHttpUrlLoader(e_2.a_2 clientFactory) {
        this.clientFactory = clientFactory;
    }

    @Override
    public n.a_2<InputStream> a(g_2 model, int width, int height, k_2 options) {
        return new n.a_2<>(model, new com.bumptech.glide.integration.okhttp3.a_2(clientFactory, model));
    }

    @Override
    public boolean a(g_2 model) {
        // Returning true claims every g_2 model, with no filtering by URL.
        return true;
    }

    public static class Factory implements o<g_2, InputStream> {
        private e_2.a_2 clientFactory;

        public Factory(e_2.a_2 client) {
            this.clientFactory = client;
        }

        @Override
        public n<g_2, InputStream> a(r r) {
            return new OkHttpUrlLoader(clientFactory);
        }

        @Override
        public void a() {

        }
    }
}
