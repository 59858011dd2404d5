// Stand-in for the speech SDK's playback listener (compiled name f.a.b_2): d = playing started,
// b = played to the end, c = failed, e and f = stopped/cancelled.
package f.a;

public interface b_2 {
	void b();
	void c(Exception e);
	void d();
	void e();
	void f();
}
