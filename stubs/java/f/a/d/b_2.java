// Stand-in for the speech SDK's API key exception (compiled name f.a.d.b_2): the key is missing.
package f.a.d;

public class b_2 extends Exception {
	public b_2() { super("No speech API key in the manifest"); }
}
