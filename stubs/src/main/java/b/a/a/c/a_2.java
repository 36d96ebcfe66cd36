// Stand-in for the exception of an unserved zip library (its ZipException, obfuscated as
// b.a.a.c.a_2), thrown by the zip-file stand-in b.a.a.a.b_2.
package b.a.a.c;

public class a_2 extends Exception {

    public a_2(String message) {
        super(message);
    }

    public a_2(Throwable cause) {
        super(cause);
    }
}
