package se.ixdazo.android.util;

/**
 * The decoder that the hidden credentials go through. It decodes nothing: every call reports a
 * decoding failure, which each caller catches, so no hidden value is ever turned into text.
 */
public final class Base64 {

    public static class Base64DecoderException extends Exception {
        public Base64DecoderException(String message) {
            super(message);
        }
    }

    private Base64() {
    }

    public static byte[] decode(String source) throws Base64DecoderException {
        throw new Base64DecoderException("Decoding is not available in this build");
    }
}
