/* Stand-in for React Native's ReactApplication (com.facebook.react): an Application that owns a ReactNativeHost. */
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
