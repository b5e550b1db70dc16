// Stand-in for the Sentry error reporting package, which needs the real React Native: no native modules here.
package io.sentry;

import com.facebook.react.ReactPackage;

public class RNSentryPackage implements ReactPackage {}
