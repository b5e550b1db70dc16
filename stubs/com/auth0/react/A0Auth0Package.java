// Stand-in for the Auth0 sign-in package, which needs the real React Native: no native modules here.
package com.auth0.react;

import com.facebook.react.ReactPackage;

public class A0Auth0Package implements ReactPackage {}
