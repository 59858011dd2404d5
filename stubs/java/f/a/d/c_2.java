// Stand-in for the speech SDK's "no network" exception (compiled name f.a.d.c_2).
package f.a.d;

public class c_2 extends Exception {
	public c_2() { super("No network connection"); }
}
