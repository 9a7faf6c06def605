/*
 * Holds payment settings as public static string constants for other classes to read; it computes
 * nothing.
 */
package org.cocos2dx.javascript;

public class PayConfig {
    public static final String appid = "YOUR_APP_ID";

    /**
     * Compile-time constants get inlined into calling classes, so those classes must be recompiled
     * after any change.
     */
    public static final String  publicKey="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCBpetjLNGKxZb/fJLIUrMSW9QqujoPFyWeZ78X8wL9k9VIASWIpPIsik+pKw5eYOefk6TNmyQyBwPVPYLfR8DSCEkwqNRvAqAFJTt0dNf26NwyoR2xZeLNGPppeJZBNeuHWosPtAXdxiFT9LF4amxMyGplKFHFtbT0SETQmyfu7wIDAQAB";

    public static final String privateKey="YOUR_PRIVATE_KEY";
}
