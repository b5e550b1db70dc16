package com.facebook.react;

import static org.junit.Assert.assertFalse;

import com.facebook.react.bridge.Promise;

/** The host's side of a Promise: keeps how JavaScript's call settled, which may happen once only. */
public class RecordedPromise implements Promise {
  public boolean settled;
  public Object value;
  public Throwable error;

  @Override
  public void resolve(Object value) {
    assertFalse("settled twice", settled);
    this.value = value;
    settled = true;
  }

  @Override
  public void reject(Throwable error) {
    assertFalse("settled twice", settled);
    this.error = error;
    settled = true;
  }
}
