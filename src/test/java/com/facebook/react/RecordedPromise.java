package com.facebook.react;

import com.facebook.react.bridge.Promise;

/** The host's side of a Promise: keeps how JavaScript's call settled. */
public class RecordedPromise implements Promise {
  public boolean settled;
  public Object value;
  public Throwable error;

  @Override
  public void resolve(Object value) {
    this.value = value;
    settled = true;
  }

  @Override
  public void reject(Throwable error) {
    this.error = error;
    settled = true;
  }
}
