package x.y;

/** Stand-in for the second hidden-string lookup: hands on to {@link Texts}. */
final class x_2 {
    private x_2() {
    }

    static String d(String text, int key) {
        return Texts.d(text, key);
    }
}
