package x.y;

/**
 * Stand-in for the hidden-string lookup: it decodes nothing and returns the text followed by the key
 * in decimal, so every hidden string shows as its own key.
 */
final class Texts {
    private Texts() {
    }

    static String d(String text, int key) {
        return text + key;
    }
}
