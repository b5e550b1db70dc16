// Stand-in for React Native's Promise: the host hands one to a @ReactMethod and passes its outcome to JavaScript.
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(Throwable throwable);
}
