package app.core;

/** Key material of the language-pack download tokens (AES-128, shared with the pack server). */
public class CryptoKeys {
    public static final byte[] AES_KEY = "RussiaGuidePacks".getBytes(java.nio.charset.StandardCharsets.UTF_8);
}
