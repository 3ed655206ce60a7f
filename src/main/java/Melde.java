import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.net.MalformedURLException;
import java.net.URL;

/**
*<p>Expérience de Melde : onde progressive, onde stationnaire, résonance et signal aller-retour sur une corde.</p>
*<p>La fréquence de l'onde est réglée en déplaçant le curseur de la molette.</p>
*/
public class Melde extends Applet
   implements Runnable, ActionListener, MouseMotionListener {

    /** nombre PI */
    final double pi=Math.PI;
    double t = 0;
    double ts = t;
    /** petit pas d'incrément du temps*/
    double pas=1.0e-3;
    /** paramètre "choix" : "S" désactive le lien vers la page d'accueil */
    String chx="S";
    boolean stat=false;
    /** indique la présence ou l'absence de réflexion */
    boolean autorise=true ,retour=false,sign=false,halte=false,onde=true,rap=true;
    Thread runner;
    /** ordonnées des différents points de la corde à l'abscisse 10*k*/
    int yPos[];
    /** ordonnées des différents points de la corde si l'onde est incidente*/    
    int y1p[];
    /** ordonnées des différents points de la corde si l'onde est réfléchie*/    
    int y2p[];
    /** célérité de l'onde*/    
    double v=760;
    double y1,y2,lamb,f0=5.0,f=f0,fex;
    /** plage de variation des ordonnées du point M vibrant*/    
    double ym=5.0;
    int im=79,kmax=1,y0,Xmax,Ymax,R,x0mol,xmol,ymol,l;
    /**image utilisée pour le double-buffering*/    
    Image workspace;
    Image balleBleue,balleJaune;
    Graphics offscreen;
    Panel panbas;
    Label texte1;
    Button text2,progress,station,resonance,stop,signal,lent;
    FontMetrics fm;
    Font fnt = new Font("TimesRoman", Font.BOLD|Font.ITALIC, 18);

    /**
     * <p>gestion des boutons : choix du type d'onde, vitesse, arrêt et lien.</p>
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(signal)) {  // signal éventuellement aller-retour
            halte = false;
	    stat=false; 
            sign=true; 
            for (int k=0;k<2*im;k++) {
                y1p[k]=y0;y2p[k]=y0;yPos[k]=y0; // demarrage du signal
            }
            ts=0.0;
            onde=false;
	    texte1.setText("Signal");
	    return;
	}
	if (e.getSource().equals(station)) { // onde stationnaire
	    stat=true;
            halte=false;
	    sign=false;
            kmax=1;
            retour=true;
            onde=true;
	    texte1.setText("Onde stationnaire");
        }
	else
	    if (e.getSource().equals(progress)) { // onde progressive
		halte=false;
	        stat=false;
                sign=false;
                kmax=1;
                retour=false;
                onde=true;
	        texte1.setText("Onde progressive");
            }
	    else
	        if (e.getSource().equals(resonance)) { // résonance
	            halte=false;
		    stat=false;
                    sign=false;
                    kmax=15;
                    retour=true;
                    onde=true;
	            texte1.setText("Résonance");
		}
		else
		    if (e.getSource().equals(stop)) {  // figure arrétée ou en service
			// Toggles the pause. Every other button clears it.
			halte = !halte;
		    }
		    else
			if (e.getSource().equals(lent)) { // vitesse rapide ou lente
			    halte=false;
			    if (rap) {
				rap=false;
				// Time steps ten times smaller, so the motion runs ten times slower.
				pas = 1.0e-4;
                            }
			    else {
				rap=true;
				pas = 1.0e-3;
			    }
			}
			else
			    if (chx.equals("S") == false  &&
				e.getSource().equals(text2)) connexion();
    }
    /**
     * Reached only when "choix" is not "S", because text2 exists only then.
     */
    void connexion() {
        URL url;
        try {
	    url = new URL("http://pages.example/jdupont/java/accueil1.htm");
	    getAppletContext().showDocument(url,"_blank");
        } catch (MalformedURLException error) { }
    }
    public double e(double x) {
	return Math.exp(x);
    }
    /** dessin de la règle gradué */
    void echelle(Graphics g, int x0, int y0, int R) {
	int lg, i, L=35;
	int xe;
	String s;
	lg=l-R;
	xe=0;
	g.setFont(new Font("TimesRoman", Font.BOLD, 12));
	g.drawLine(x0+R, y0, x0+R+2*lg, y0); // axe principal
	for (i=5;i<=L+5;i++) {
		// i from 5 to 40 maps onto 0..2·lg, which is 0..700 pixels. Labels every 5 steps read 50
		// to 400, the same range as the shown frequency.
		xe = (int)(2.0*lg*(i-5)/L);
		if (i%10 == 0) g.drawLine(x0+R+xe, y0-6, x0+R+xe, y0+6);
                else
                    if (i%5 == 0) g.drawLine(x0+R+xe, y0-4, x0+R+xe, y0+4);
                    else g.drawLine(x0+R+xe, y0-2, x0+R+xe, y0+2);
                if (i%5 == 0) {
                    s=String.valueOf(10*i);
		    g.drawString(s, x0+R+xe-fm.stringWidth(s)/3, y0+2*R);
                }
	}
	g.setFont(fnt);
    }
    /** initialisations indispensables */
    public void init() {
	chx = getParameter("choix");
	if (chx == null) chx="S";
        setLayout(new BorderLayout());
        setFont(fnt);
        texte1 = new Label("Onde progressive",Label.CENTER);
        add("North",texte1);
        panbas = new Panel();
	add("South",panbas);
        panbas.setLayout(new GridLayout(1,8));
	panbas.setFont(new Font("TimesRoman", Font.BOLD, 14));
	Label text0=new Label("");
	panbas.add(text0);
        signal = new Button("Signal");
        signal.setBackground(Color.yellow);
	panbas.add(signal);
        signal.addActionListener(this);
        progress = new Button("Progressive");
        progress.setBackground(Color.yellow);
	panbas.add(progress);
        progress.addActionListener(this);
        station = new Button("Stationnaire");
        station.setBackground(Color.yellow);
	panbas.add(station);
        station.addActionListener(this);
        resonance = new Button("Résonance");
        resonance.setBackground(Color.yellow);
	panbas.add(resonance);
        resonance.addActionListener(this);
	lent = new Button("Lent/Rapide");
	lent.setBackground(Color.yellow);
	panbas.add(lent);
	lent.addActionListener(this);
        stop = new Button("Stop/Start");
	stop.setBackground(Color.yellow);
	panbas.add(stop);
	stop.addActionListener(this);
	if (chx.equals("S")) {
            Label text20 = new Label("J.Dupont",Label.CENTER);
	    panbas.add(text20);
	}
	else {
	    text2 = new Button("J.Dupont");
	    text2.setBackground(Color.cyan);
	    text2.addActionListener(this);
	    panbas.add(text2);
	}
	workspace = createImage(getSize().width,getSize().height);
	offscreen = workspace.getGraphics();
	balleBleue = getImage(getCodeBase(),"blue-bal.gif");
	balleJaune = getImage(getCodeBase(),"yellow-b.gif");
	// Attendre que les deux images soient chargées.
	MediaTracker tracker = new MediaTracker(this);
	tracker.addImage(balleBleue, 0);
	tracker.addImage(balleJaune, 0);
	try {
	    // Blocks until both images are loaded, because paint relies on the ball height.
	    tracker.waitForID(0);
	} catch (InterruptedException e) { }
	Xmax=getSize().width; Ymax=getSize().height;
	l=365;//longueur de la règle graduée
	x0mol=Xmax/2-l;//abscisse origine de la molette
	xmol=Xmax/2;//abscisse de la source
	ymol=Ymax-60;//ordonnée de la molette
	R=15;//rayon de la molette
	y0=Ymax/2;//ordonnée de la corde que l'on désire placer au milieu de l'applet
	// The string has im+1 points spaced 10 pixels apart. The arrays get 2·im+1 entries because
	// signal() indexes the whole round trip.
	im=(Xmax-5)/10;//nombre de points de la corde, espacés de 10 pixels
	yPos = new int[2*im+1]; y1p= new int[2*im+1];y2p= new int[2*im+1];
	fm = getFontMetrics(fnt);
	setBackground(Color.cyan);
        addMouseMotionListener(this);
	addMouseListener(new GClicSouris(this));
    }
    /** dessin de la molette de réglage de la fréquence */
    void molette(Graphics g,String str) {
	g.setColor(new Color(210,225,235));
	g.fillRoundRect(x0mol,ymol-R,2*l,2*R,2*R,2*R);
	g.setColor(Color.black);
	echelle(g,x0mol,ymol,R);
	g.setColor(Color.cyan);
	g.fillOval(xmol-R,ymol-R,2*R,2*R);
	g.setColor(Color.black);
	g.drawOval(xmol-R,ymol-R,2*R,2*R);
	g.setColor(Color.black);
	for (int i=0;i<2;i++) {
	    g.drawRoundRect(x0mol+i,ymol-R+i,2*l-2*i,2*R-2*i,2*R-2*i,2*R-2*i);
	}
	g.drawString(str,x0mol+l-fm.stringWidth(str)/2,ymol-R-5);
    }
    /** déplacement du curseur de la molette avec la souris */
    public void mouseDragged(MouseEvent e) {
	// autorise is set only by a press on the knob.
	if (autorise) xmol=e.getX();
    }
    public void mouseMoved(MouseEvent e) {}
    /** calcul des ordonnées des points de la corde à l'abscisse 10*k pour l'onde progressive, stationnaire ou la résonance */
    void onde() {
	double y=0,y1=0,dmp;
	// Amplitude falls as (f/f0)^-0.66 and is divided by kmax, so the sum of 15 round trips stays
	// bounded: f=f0 and kmax=1 give ym=80, or 140 with no reflection.
	dmp=0.1/(kmax*(im)); ym=80/(kmax*(Math.pow(f/f0,0.66)));
	if (retour == false) ym=1.75*ym;
	for (int k=0;k<=im;k++) {
	    y=0.0; y1=0.0;
	    for (int i=0;i<kmax;i++) {
		// Round trip i adds 2·im points of path. The incident wave has travelled k points and the
		// reflected wave 2·im−k; opposite signs make the reflected wave inverted.
		y-= ym*e(-dmp*(k+2*i*im))*sin(2*pi*f*(t-(k+2*i*im)/v));
		if (retour) y1+= ym*e(-dmp*(2*im-k+2*i*im))*sin(2*pi*f*(t-(2*im-k+2*i*im)/v));
	    }
	    y1p[k]=y0-rnd(y); y2p[k]=y0-rnd(y1);
	    yPos[k]=y0-rnd(y+y1);
	}
    }
    public void paint(Graphics g) {
	int k, c, H=balleBleue.getHeight(this)/2,x1=5,a=140,k0=0;
	Color col1 = new Color(255,255,220);
	if (xmol < x0mol+R) xmol=x0mol+R;
	if (xmol > x0mol+2*l-R) xmol=x0mol+2*l-R;
	c=xmol-x0mol-R;
	// The clamped cursor offset c spans 0..700 pixels, so f runs from 5 to 40, at 0.05 per pixel.
	f=f0+0.05*c;
	// m is the index one wavelength from the source, v/f points: f=10 gives m=76.
	int m=rnd(v/f);
	int x2=H+10*m;
	if (retour) {
	    // With reflection the wavelength marker is measured back from the right end, index im.
	    x2=Xmax-x2;x1=Xmax-4;k0=im;m=im-rnd(v/f);
	}
	offscreen.setColor(col1);
	offscreen.fillRect(0,0,getSize().width,getSize().height);
	offscreen.setColor(Color.black);
	offscreen.drawRect(0,31,getSize().width-1,getSize().height-58);
	offscreen.drawLine(H,y0,Xmax,y0);
	if (onde) { // Dessin d'une longueur d'onde.
	    offscreen.setColor(Color.white);
	    offscreen.fillRect(0,31,Xmax-1,30);
	    offscreen.setColor(Color.black);
	    offscreen.drawRect(0,31,Xmax-1,30);
	    for (int ydb=0;ydb<2;ydb++) {
		offscreen.drawLine(x1,y0-a-15+ydb,x2,y0-a-15+ydb);
		// With x1=5 the arrowheads point right, and with x1=Xmax−4 they point left, so both always
		// point inward.
		offscreen.drawLine(x1,y0-a-15+ydb,x1+20*sign(10-x1),y0-a-35+ydb);
		offscreen.drawLine(x1,y0-a-15+ydb,x1+20*sign(10-x1),y0-a+5+ydb);
		offscreen.drawLine(x2,y0-a-15+ydb,x2-20*sign(10-x1),y0-a-35+ydb);
		offscreen.drawLine(x2,y0-a-15+ydb,x2-20*sign(10-x1),y0-a+5+ydb);
	    }
	    offscreen.drawLine(x1,y0-a,x1,y0-a);
	    offscreen.drawLine(x1,rnd(y0+a),x1,rnd(y0-a));
	    offscreen.drawLine(x2,rnd(y0+a),x2,rnd(y0-a));
	    offscreen.drawLine((x1+x2)/2,rnd(y0+2*a/3),(x1+x2)/2,rnd(y0-2*a/3));
	    offscreen.setColor(Color.black);
	    String str="Longueur d'onde";
	    if (retour) offscreen.drawString(str,x1-(x1-x2)/4-3*fm.stringWidth(str)/4-10,y0-a-20);
	    else offscreen.drawString(str,x1-(x1-x2)/4-10,y0-a-20);
	    // The shown frequency is ten times f: f=5 gives "50.0 Hz", and 8000/f gives 1600, shown as
	    // "160.0 cm", matching 80 m/s divided by 50 Hz.
	    str="f = "+rnd(100*f)/10.0+" Hz";
	    offscreen.drawString(str,Xmax/2-275,52);
	    offscreen.drawString("V = 80.0 m/s",Xmax/2-125,52);
	    str="Longueur d'onde = V/f = "+rnd(8000/f)/10.0+" cm ";
	    offscreen.drawString(str,Xmax/2+30,52);
	    molette(offscreen,"Fréquence (Hz)");//réglage de la fréquence
	}
	if (sign) { // Dessin des signaux aller et retour.
	    offscreen.setColor(Color.blue);
            for (k=0;k<im;k++) {offscreen.drawLine(H+10*k,rnd(y1p[k]),H+10*(k+1),rnd(y1p[k+1]));}
	    offscreen.setColor(Color.red);
            for (k=0;k<im;k++) {offscreen.drawLine(H+10*k,rnd(y2p[k]),H+10*(k+1),rnd(y2p[k+1]));}
            offscreen.setColor(Color.black);offscreen.drawLine(H,y0,H+10*im,y0);
	}
	if (stat) { // Dessin des ondes incidente et réfléchie.
            offscreen.setColor(Color.blue);
            for (k=0;k<im;k++) {offscreen.drawLine(H+10*k,rnd(y1p[k]),H+10*(k+1),rnd(y1p[k+1]));}
            offscreen.drawLine(H+20,rnd(y1p[2]),H+20,ymol-4*R);
            offscreen.drawString("Onde incidente",H+20,ymol-4*R);
            offscreen.setColor(Color.red);
            for (k=0;k<im;k++) {offscreen.drawLine(H+10*k,rnd(y2p[k]),H+10*(k+1),rnd(y2p[k+1]));}
            offscreen.drawLine(H+10,rnd(y2p[1]),H+10,ymol-2*R);
            offscreen.drawString("Onde réfléchie",H+10,ymol-2*R);
	}
        offscreen.setColor(Color.blue);
        // Dessin de l'onde vraie.
	for (k=0;k<im;k++) {offscreen.drawLine(H+10*k,rnd(yPos[k]),H+10*(k+1),rnd(yPos[k+1]));}
        // Dessin des balles bleues et jaunes.
	for (k=0;k<=im;k++) {
	    // Yellow balls mark the source, the point one wavelength away, and index k0, which is 0 or
	    // im.
	    if (k==0 || k==m || k==k0) offscreen.drawImage(balleJaune,k*10,rnd(yPos[k])-H,this);
            else offscreen.drawImage(balleBleue,k*10,rnd(yPos[k])-H,this);
	}
	g.drawImage(workspace,0,0,this);
    }
    /** retourne l'entier le plus proche du réel */
    int rnd(double d) {
	// Rounds half away from zero: 2.5 gives 3, 2.4 gives 2, −2.5 gives −3.
	if ((int)(Math.abs(d)+0.5) == (int)Math.abs(d)) return (int)d;
	else return (int)(d+sign(d));
    }
    /** boucle d'animation */
    public void run() {
	Thread thr = Thread.currentThread();
	while (runner == thr) {
	    repaint();
	    if (halte==false) {
		t+=pas;
                ts+=pas;
            }
	    // Bounds t so that f·t never exceeds 500000, which limits the size of the sine arguments.
	    if (t>500000.0/f) t=0;
            // Rescales time when the frequency changes so that the phase f·t stays continuous:
            // f·t_new = fex·t_old. On the first pass fex is 0, so t restarts at 0.
            t=fex*t/f;
	    if (onde) onde();
	    else signal();fex=f;
	    // Restarts the signal once its front has gone out, come back and passed 30 more points.
	    if (v*ts>=2*im+30)ts=0;
	    try {
	        Thread.sleep(25);
	    } catch (InterruptedException e) { }
        }
    }
    int sign(double x) {
	// Returns -1 for every negative x, 1 otherwise.
	if (x>=0) return 1;
	else return -1;
    }
    /** calcul des ordonnées des points de la corde à l'abscisse 10*k pour un signal aller-retour */
    void signal() {
	double dmp,y;dmp=0.3/im;
	// The signal uses a fixed frequency. paint recomputes f from the cursor, and the next pass
	// rescales t.
	ym=125; f=25.07;
	for (int i=0;i<=2*im;i++) {
       	    y=0;
	    // Only points between the front v·ts and 17 points behind it carry the pulse. Negative
	    // values are clipped, so only positive lobes remain.
	    if (i < v*ts && i > v*ts-17.0) {
                y=ym*e(-dmp*i)*sin(2*pi*f*(ts-i/v));
		if (y < 0) y=0;
		// The reflected copy is stored at the mirror index 2·im−i with its sign flipped. The
		// arrays hold 2·im+1 entries, so i=2·im is valid.
		y1p[i]=y0-rnd(y);y2p[2*im-i]=y0-rnd(-y);yPos[i]=-y0+(y1p[i]+y2p[i]);
		// Past the fixed end, the displacement is folded back onto index 2·im−i and negated, since
		// 3·y0−(y1p+y2p) = y0−((y1p−y0)+(y2p−y0)).
		if (i > im) yPos[2*im-i]=3*y0-(y1p[i]+y2p[i]);
	    }
        }
    }
    public double sin(double x) {
	return Math.sin(x);
    }
    // Démarrage et arrêt du thread d'animation
    public void start() {
	if (runner == null) {
	    runner = new Thread(this);
	    runner.start();
        }
    }
    public void stop() {
	if (runner != null) {
	    // Clearing runner ends the loop in run, which checks runner against its own thread.
	    runner = null;
        }
    }
    // On surcharge la méthode update pour éviter les clignotements
    public void update(Graphics g) {
	paint(g);
    }
/** détermine si le clic de souris est sur la molette */
static class GClicSouris extends MouseAdapter {
    private final Melde owner;
    GClicSouris(Melde adaptee) {
        owner = adaptee;
    }
    public void mousePressed(MouseEvent e) {
        int dx,dy;owner.autorise=false;
        dx=e.getX()-owner.xmol;
        dy=e.getY()-owner.ymol;
        // A press counts only inside the knob circle of radius R. Otherwise autorise stays false
        // and dragging leaves the cursor alone.
        if (dx*dx+dy*dy<owner.R*owner.R) {owner.xmol=e.getX();owner.autorise=true;}
    }
}
}
