// Stand-in for the speech SDK's "busy" exception (compiled name f.a.d.a): speech is still playing.
package f.a.d;

public class a extends Exception {
	public a() { super("Speech is still playing"); }
}
