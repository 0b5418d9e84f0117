package io.github.evmefen.blocklook;

import net.minecraft.class_4588;

/**
 * Vertex consumer wrapper for a copy. In follow mode the vertex parts are held
 * until the normal arrives and then emitted as one vertex through the copy's
 * paint step; otherwise calls pass through, with grey AO colors moved into
 * alpha.
 */
final class LookBuffer implements class_4588 {
	private final class_4588 in;
	private final Copy c;
	private final boolean ao;
	private final boolean follow;

	private float px, py, pz, pu, pv;
	private int pc, po, pl;

	private LookBuffer(class_4588 in, Copy c, boolean ao) {
		this.in = in;
		this.c = c;
		this.ao = ao;
		// Fixed at construction, so one wrapper never switches between holding and passing
		// through.
		this.follow = c.follows();
	}

	/** Wraps, or returns {@code in} untouched when there is nothing to do. */
	static class_4588 wrap(class_4588 in, Copy c, boolean ao) {
		// Without AO or follow mode there is nothing to change, so no wrapper is made.
		return ao || c.follows() ? new LookBuffer(in, c, ao) : in;
	}

	private static boolean grey(int col) {
		int r = (col >> 16) & 0xFF;
		return r == ((col >> 8) & 0xFF) && r == (col & 0xFF);
	}

	@Override
	public class_4588 method_22912(float x, float y, float z) {
		if (follow) {
			px = x;
			py = y;
			pz = z;
		} else {
			in.method_22912(x, y, z);
		}
		return this;
	}

	@Override
	public void method_23919(float x, float y, float z, int color, float u, float v, int overlay, int lm, float nx,
			float ny, float nz) {
		// paint returns the color in the high 32 bits and the light in the low 32 bits
		long p = c.paint(ao, follow, x, y, z, color, lm, nx, ny, nz);
		// Unpacks the paint result: high 32 bits are the color, low 32 bits are the light.
		in.method_23919(x, y, z, (int) (p >>> 32), u, v, overlay, (int) p, nx, ny, nz);
	}

	@Override
	public class_4588 method_1336(int r, int g, int b, int a) {
		if (follow) {
			// Packs the channels as ARGB; for example r=255, g=0, b=0, a=255 gives 0xFFFF0000.
			pc = (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
		} else {
			// AO rewriting happens only when passing through; held colors go to paint instead.
			if (ao && r == g && r == b) {
				// Grey shade goes into alpha; the color becomes white.
				a = r;
				r = 255;
				g = 255;
				b = 255;
			}
			in.method_1336(r, g, b, a);
		}
		return this;
	}

	@Override
	public class_4588 method_22913(float u, float v) {
		if (follow) {
			pu = u;
			pv = v;
		} else {
			in.method_22913(u, v);
		}
		return this;
	}

	@Override
	public class_4588 method_60796(int u, int v) {
		if (follow) {
			// u goes in the low 16 bits and v in the high bits; for example u=10, v=240 gives
			// 0x00F0000A.
			po = u & 0xFFFF | v << 16;
		} else {
			in.method_60796(u, v);
		}
		return this;
	}

	@Override
	public class_4588 method_22921(int u, int v) {
		if (follow) {
			// Packs the light the same way as the overlay.
			pl = u & 0xFFFF | v << 16;
		} else {
			in.method_22921(u, v);
		}
		return this;
	}

	@Override
	public class_4588 method_22914(float x, float y, float z) {
		if (follow) {
			// The normal is the last part of a vertex: emit the held vertex now.
			method_23919(px, py, pz, pc, pu, pv, po, pl, x, y, z);
		} else {
			in.method_22914(x, y, z);
		}
		return this;
	}
}
