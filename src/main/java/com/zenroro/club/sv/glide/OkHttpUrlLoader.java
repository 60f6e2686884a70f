package com.zenroro.club.sv.glide;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import okhttp3.Call;

import java.io.InputStream;

/**
 * Loader that turns GlideUrl models into InputStreams. Every loader from the Factory shares the one
 * call factory passed in.
 */
public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    private final Call.Factory clientFactory;

    public OkHttpUrlLoader(Call.Factory clientFactory) {
        this.clientFactory = clientFactory;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
        return new ModelLoader.LoadData<>(model, new com.bumptech.glide.integration.okhttp3.OkHttpStreamFetcher(clientFactory, model));
    }

    @Override
    public boolean handles(GlideUrl model) {
        // Returning true claims every GlideUrl model, with no filtering by URL.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private Call.Factory clientFactory;

        public Factory(Call.Factory client) {
            this.clientFactory = client;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory r) {
            return new OkHttpUrlLoader(clientFactory);
        }

        @Override
        public void teardown() {

        }
    }
}
