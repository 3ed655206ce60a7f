/*
 * Runs Melde inside the stub host the way a user would. open builds the host, which runs init and
 * start, then wraps the offscreen graphics so every string that paint draws is recorded in shown.
 * Most tests call halt first, then set t and call onde themselves so each wave is computed without
 * the animation thread interfering. signal and stopStart let the thread run and poll with waitFor,
 * and close tears the host down after each test.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;
import javax.swing.DebugGraphics;
import org.junit.After;
import org.junit.Test;

/** Melde démarrée par l'hôte de stubs/, comme le programme le fait, et conduite comme un utilisateur. */
public class MeldeTest {

    AppletHost host;
    /** textes dessinés par paint */
    List<String> shown = Collections.synchronizedList(new ArrayList<>());

    Melde open(String... args) {
	host = new AppletHost(args);
	Melde m = host.applet;
	// The wrapper records the text before drawing it normally. It is installed after the host's
	// constructor, so anything drawn during init is not recorded.
	m.offscreen = new DebugGraphics(m.offscreen) {
	    public void drawString(String s, int x, int y) { shown.add(s); super.drawString(s,x,y); }
	};
	return m;
    }
    @After
    public void close() {
	if (host != null) host.close();
    }
    void click(Button b) {
	// dispatchEvent runs the button's listeners on the calling thread, so their effects are
	// visible as soon as click returns.
	b.dispatchEvent(new ActionEvent(b,ActionEvent.ACTION_PERFORMED,b.getLabel()));
    }
    void mouse(Melde m, int id, int x, int y) {
	m.dispatchEvent(new MouseEvent(m,id,System.currentTimeMillis(),0,x,y,1,false,MouseEvent.BUTTON1));
    }
    void waitFor(BooleanSupplier c) throws InterruptedException {
	// Polls every 50 ms for up to 400 rounds, about 20 seconds, then asserts once more so that a
	// timeout fails the test.
	for (int i=0;i<400 && !c.getAsBoolean();i++) Thread.sleep(50);
	assertTrue(c.getAsBoolean());
    }
    /** arrête l'animation : le test fait lui-même les pas de calcul */
    void halt(Melde m) throws InterruptedException {
	// The thread is read before stop so that it can still be joined. The assertion fails if it
	// outlives the 5 second join, which would leave it racing the test's own onde calls.
	Thread th = m.runner;
	m.stop();
	th.join(5000);
	assertFalse(th.isAlive());
    }

    @Test
    public void start() throws InterruptedException {
	Melde m = open();
	assertEquals("Onde progressive",m.texte1.getText());
	// With no choix argument there is no text2. The link test, which passes choix=N, clicks it.
	assertNull(m.text2);
	assertEquals("J.Dupont",((Label)m.panbas.getComponent(7)).getText());
	assertEquals(10,m.balleBleue.getHeight(null));
	assertEquals(10,m.balleJaune.getHeight(null));
	assertEquals(74,m.im);
	m.paint(m.getGraphics());
	assertTrue(shown.containsAll(List.of("f = 225.0 Hz","V = 80.0 m/s","Longueur d'onde = V/f = 35.6 cm ")));
	waitFor(() -> m.t > 0);
	halt(m);
    }
    @Test
    public void progressive() throws InterruptedException {
	Melde m = open();
	halt(m);
	click(m.progress);
	boolean reached = false;
	for (int i=0;i<20;i++) {
	    m.t = 0.004*i; m.onde();
	    // reached records whether the last point ever leaves y0 over the 20 steps of 0.004.
	    // Meanwhile every y2p point must stay at y0 on every step.
	    reached |= m.yPos[m.im] != m.y0;
	    assertTrue(points(m,m.y2p).allMatch(y -> y == m.y0));
	}
	assertTrue(reached);
    }
    @Test
    public void stationnaire() throws InterruptedException {
	Melde m = open();
	halt(m);
	click(m.station);
	assertEquals("Onde stationnaire",m.texte1.getText());
	m.t = 0.01; m.onde();
	assertEquals(m.y0,m.yPos[m.im]);
	assertNotEquals(m.y0,m.y1p[m.im]);
	// The two waves mirror each other about y0 at the last point: if y1p[im] is y0+5, then y2p[im]
	// must be y0-5, consistent with yPos[im] staying at y0.
	assertEquals(m.y1p[m.im]-m.y0,m.y0-m.y2p[m.im]);
	m.paint(m.getGraphics());
	assertTrue(shown.containsAll(List.of("Onde incidente","Onde réfléchie")));
    }
    @Test
    public void resonance() throws InterruptedException {
	Melde m = open();
	halt(m);
	click(m.resonance);
	assertEquals("Résonance",m.texte1.getText());
	assertEquals(15,m.kmax);
	// knob at 51.5 Hz: one wavelength fits the round trip, the first resonance
	mouse(m,MouseEvent.MOUSE_PRESSED,m.xmol,m.ymol);
	mouse(m,MouseEvent.MOUSE_DRAGGED,m.x0mol+m.R+3,m.ymol);
	m.paint(m.getGraphics());
	for (int i=0;i<50;i++) {
	    m.t = 0.004*i; m.onde();
	    // Over 50 steps every point stays strictly inside the band from 31 to Ymax-27.
	    assertTrue(points(m,m.yPos).allMatch(y -> y > 31 && y < m.Ymax-27));
	}
    }
    @Test
    public void signal() throws InterruptedException {
	Melde m = open();
	halt(m);
	click(m.signal);
	assertEquals("Signal",m.texte1.getText());
	// Restarts the animation thread stopped by halt, so this test watches the running pulse rather
	// than stepping it by hand.
	m.start();
	waitFor(() -> points(m,m.yPos).min().getAsInt() < m.y0-20);
	assertTrue(points(m,m.yPos).max().getAsInt() <= m.y0);
	// back inverted, on the string and on the reflected wave drawn in red
	waitFor(() -> points(m,m.yPos).max().getAsInt() > m.y0+20 && points(m,m.y2p).max().getAsInt() > m.y0+20);
	double ts = m.ts;
	// Passes only once ts drops below the value read on the line above.
	waitFor(() -> m.ts < ts);
    }
    /** ordonnées des points de la corde, 0 à im */
    IntStream points(Melde m, int[] ys) {
	// The upper bound is exclusive, so this yields the im+1 points from 0 through im.
	return Arrays.stream(ys,0,m.im+1);
    }
    @Test
    public void stopStart() throws InterruptedException {
	Melde m = open();
	// The first click stops, the second resumes and the third stops again. After that, the
	// progress button must also set t moving.
	click(m.stop);
	Thread.sleep(100);
	double t = m.t;
	Thread.sleep(200);
	assertEquals(t,m.t,1e-9);
	click(m.stop);
	waitFor(() -> Math.abs(m.t-t) > 1e-6);
	click(m.stop);
	Thread.sleep(100);
	double t1 = m.t;
	click(m.progress);
	waitFor(() -> Math.abs(m.t-t1) > 1e-6);
    }
    @Test
    public void lentRapide() {
	Melde m = open();
	double pas = m.pas;
	click(m.lent);
	assertEquals(pas/10,m.pas,1e-12);
	click(m.lent);
	// A second click must give back exactly the original pas, since the delta is 0.
	assertEquals(pas,m.pas,0);
    }
    @Test
    public void knob() {
	Melde m = open();
	mouse(m,MouseEvent.MOUSE_PRESSED,m.xmol,m.ymol);
	mouse(m,MouseEvent.MOUSE_DRAGGED,m.xmol+100,m.ymol);
	m.paint(m.getGraphics());
	assertEquals(27.5,m.f,1e-9);
	// The displayed frequency is ten times f, so f = 27.5 shows as 275.0 Hz.
	assertTrue(shown.contains("f = 275.0 Hz"));
	// a press on the ruler, off the knob
	mouse(m,MouseEvent.MOUSE_PRESSED,m.x0mol+m.R+50,m.ymol);
	// A press off the knob must not start a drag, so f keeps 27.5.
	mouse(m,MouseEvent.MOUSE_DRAGGED,m.x0mol+m.R+50,m.ymol);
	m.paint(m.getGraphics());
	assertEquals(27.5,m.f,1e-9);
    }
    @Test
    public void link() {
	Melde m = open("choix=N");
	PrintStream out = System.out;
	ByteArrayOutputStream printed = new ByteArrayOutputStream();
	// The host's showDocument prints instead of opening a page, so System.out is captured. It is
	// restored in finally even if the click throws.
	System.setOut(new PrintStream(printed,true));
	try {
	    click(m.text2);
	} finally {
	    System.setOut(out);
	}
	assertEquals("http://pages.example/jdupont/java/accueil1.htm _blank",printed.toString().trim());
    }
    @Test
    public void rnd() {
	Melde m = new Melde();
	assertEquals(-1,m.rnd(-0.7));
	assertEquals(-1,m.rnd(-0.5));
	// Halves round away from zero, so 2.5 gives 3 and -2.5 gives -3, where Math.round would give
	// -2.
	assertEquals(3,m.rnd(2.5));
	assertEquals(-3,m.rnd(-2.5));
	assertEquals(2,m.rnd(2.4));
    }
    @Test
    public void knobClamped() {
	Melde m = open();
	mouse(m,MouseEvent.MOUSE_PRESSED,m.xmol,m.ymol);
	// Dragging far past either end clamps f to 5.0 or 40.0. The second drag needs no new press,
	// because the knob stays held.
	mouse(m,MouseEvent.MOUSE_DRAGGED,0,m.ymol);
	m.paint(m.getGraphics());
	assertEquals(5.0,m.f,0);
	mouse(m,MouseEvent.MOUSE_DRAGGED,2000,m.ymol);
	m.paint(m.getGraphics());
	assertEquals(40.0,m.f,0);
    }
}
