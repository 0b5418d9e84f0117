package io.github.evmefen.vanillatimber.core;

/**
 * The client's pose of a {@link Timeline} at a frame's time between ticks: the pitch split as the server splits it
 * between entity rotation and transform, and the ring origins for that moment.
 */
public final class DrawnPose {
    /** How far drawn blocks grow past their cells once the tree moves, so they cover the cells they leave. */
    private static final double INFLATE = 0.006;

    private final Timeline tl;
    private final Timeline.Sample sample = new Timeline.Sample();
    private final int kn;
    private final int kt;
    public double tau, rot, res, dy, gx, gy, gz, lx, lz, inflate;
    public final double[] oy;
    public final double[] oz;
    public boolean leaves;

    public DrawnPose(Timeline tl, int kn, int kt) {
        this.tl = tl;
        this.kn = kn;
        this.kt = kt;
        oy = new double[kt - kn + 1];
        oz = new double[kt - kn + 1];
    }

    public DrawnPose draw(double tau) {
        this.tau = tau;
        Timeline.Sample s = tl.sample(tau, sample);
        rot = Rig.step(s.pitch);
        res = s.pitch - rot;
        dy = s.dy;
        gx = s.gx;
        gy = s.gy;
        gz = s.gz;
        lx = s.lx;
        lz = s.lz;
        leaves = s.leaves;
        inflate = INFLATE * Math.max(0, Math.min(1, tau));
        Rig.origins(res, s.bend, gy, tl.spec.h(), kn, kt, oy, oz);
        return this;
    }

    /** The width and height of a popping ring now, or null. */
    public float[] pop(int ring, float[] out2) {
        return tl.pop(ring, tau, out2);
    }
}
