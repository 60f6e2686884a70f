/*
 * A Handler2 whose subclasses receive failures as a code, a model and a throwable.
 */
package com.zenroro.club.sv.service;

public abstract class  FailureHandler<T> implements Handler2<T> {
    public abstract void onFailure(int resultCode, T model, Throwable t);

}
