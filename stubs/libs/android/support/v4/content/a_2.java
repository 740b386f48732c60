package android.support.v4.content;

/**
 * Stand-in for the support library's ContextCompat under the name that some files call
 * (a_2.b(Context, String) = checkSelfPermission).
 */
public class a_2 extends ContextCompat {
}
