package syvidor;

public final class StateTransfer {
	public double x, y, z;
	public double vx, vy, vz;
	public BodyGroup body;

	protected final void finalize() throws Throwable {
		super.finalize();
	}

	public final String toString() {
		return getClass().getName();
	}

	/**
	 * Applies the same six nudges to the group and to every member at every depth; nested groups
	 * get them through the recursion.
	 */
	public final void copyState(final BodyGroup group) {
		final double x = this.x;
		final double y = this.y;
		final double z = this.z;
		final double vx = this.vx;
		final double vy = this.vy;
		final double vz = this.vz;

		group.nudgeX(x);
		group.nudgeY(y);
		group.nudgeZ(z);
		group.nudgeVx(vx);
		group.nudgeVy(vy);
		group.nudgeVz(vz);

		Body node = group.head.child;

		while (node != null) {
			if (node.active) {
				copyState((BodyGroup)node);
			} else {
				node.nudgeX(x);
				node.nudgeY(y);
				node.nudgeZ(z);
				node.nudgeVx(vx);
				node.nudgeVy(vy);
				node.nudgeVz(vz);
			}

			node = node.child;
		}
	}

	public final void drift(final BodyGroup group, double time) {
		// Target after time: x 1, vx 2, time 0.5 give 2. Every nested member gets these same
		// values.
		final double x = this.x + this.vx * time;
		final double y = this.y + this.vy * time;
		final double z = this.z + this.vz * time;
		final double vx = this.vx;
		final double vy = this.vy;
		final double vz = this.vz;

		group.moveX(x);
		group.moveY(y);
		group.moveZ(z);
		group.kickVx(vx);
		group.kickVy(vy);
		group.kickVz(vz);

		Body node = group.head.child;

		while (node != null) {
			if (node.active) {
				drift((BodyGroup)node, time);
			} else {
				node.moveX(x);
				node.moveY(y);
				node.moveZ(z);
				node.kickVx(vx);
				node.kickVy(vy);
				node.kickVz(vz);
			}

			node = node.child;
		}
	}
}
