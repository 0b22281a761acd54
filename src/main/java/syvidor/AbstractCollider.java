/*
 * Applies a pairwise interaction impulse and splits it between two nodes by mass. A subclass's
 * applyImpulse fills the six-component impulse field, which has three position and three velocity
 * parts. collide and collideWithFixed add each node's share into its accel, and the fixed variant
 * negates the impulse first. resolveBodies writes the shares straight into leaf positions and
 * velocities while also moving each leaf by velocity times timeStep. Pairs whose summed mass is at
 * most muThreshold get no impulse, and checkCollisions lets two inactive leaves pass the impulse
 * to a CollisionSolver.
 */
package syvidor;

public abstract
class AbstractCollider {
  /**
   * Pairs with a.mass + b.mass at or below this get no impulse; at the default 0 only pairs whose
   * masses sum to zero or less are skipped.
   */
  public double muThreshold = 0.;
  public boolean radiationPressure = false;
  public boolean checkCollisions = false;
  private CollisionSolver solver;
  /**
   * Filled by applyImpulse and handed to the solver; each pair processed overwrites it, so its
   * values belong to the latest pair only.
   */
  protected Impulse impulse;

  public AbstractCollider() {
    solver = new CollisionSolver(0);
    impulse = new Impulse();
  }

  protected void finalize() throws Throwable {
    super.finalize();
  }

  public String toString() {
    final StringBuilder result = new StringBuilder();
    final String className = getClass().getName();

    // lastIndexOf returns -1 when there is no '.', so a name without a package is kept whole;
    // "p.Q" becomes "Q".
    result.append(className.substring(className.lastIndexOf('.') + 1));
    result.append(", muThreshold=").append(muThreshold);
    result.append(", radiationPressure=").append(radiationPressure);
    result.append(", checkCollisions=").append(checkCollisions);

    return result.toString();
  }

  public abstract boolean isResolved();

  public final void collide(Node a, Node b, double timeStep) {
    applyCollision(a, b, timeStep, false);
  }

  public final void collideWithFixed(
    Node a, LeafNode b, double timeStep
  ) {
    applyCollision(a, b, timeStep, true);
  }

  /**
   * Shared body of collide and collideWithFixed; opposite negates all six components before
   * sharing, so a gains and b loses where collide would do the reverse.
   */
  private void applyCollision(
    Node a, Node b, double timeStep, boolean opposite
  ) {
    if (a.mass+b.mass <= muThreshold) {
      return;
    }

    applyImpulse(a, b, timeStep);
    if (opposite) {
      impulse.x = -impulse.x;
      impulse.y = -impulse.y;
      impulse.z = -impulse.z;
      impulse.vx = -impulse.vx;
      impulse.vy = -impulse.vy;
      impulse.vz = -impulse.vz;
    }

    // A massless side takes the whole impulse, and a is checked first. Otherwise each side takes
    // the other's fraction of the total: masses 1 and 3 give scale 0.25, so a loses 3/4 and b
    // gains 1/4. Equal masses use 0.5 directly, which is the same result.
    if (a.mass == 0.) {
      PhaseVector accel = a.accel;

      accel.subtractPositionX(impulse.x);
      accel.subtractPositionY(impulse.y);
      accel.subtractPositionZ(impulse.z);
      accel.subtractVelocityX(impulse.vx);
      accel.subtractVelocityY(impulse.vy);
      accel.subtractVelocityZ(impulse.vz);
    } else if (b.mass == 0.) {
      PhaseVector accel = b.accel;

      accel.addPositionX(impulse.x);
      accel.addPositionY(impulse.y);
      accel.addPositionZ(impulse.z);
      accel.addVelocityX(impulse.vx);
      accel.addVelocityY(impulse.vy);
      accel.addVelocityZ(impulse.vz);
    } else if (a.mass == b.mass) {
      PhaseVector accel = a.accel;

      accel.subtractPositionX(0.5*impulse.x);
      accel.subtractPositionY(0.5*impulse.y);
      accel.subtractPositionZ(0.5*impulse.z);
      accel.subtractVelocityX(0.5*impulse.vx);
      accel.subtractVelocityY(0.5*impulse.vy);
      accel.subtractVelocityZ(0.5*impulse.vz);

      accel = b.accel;

      accel.addPositionX(0.5*impulse.x);
      accel.addPositionY(0.5*impulse.y);
      accel.addPositionZ(0.5*impulse.z);
      accel.addVelocityX(0.5*impulse.vx);
      accel.addVelocityY(0.5*impulse.vy);
      accel.addVelocityZ(0.5*impulse.vz);
    } else {
      double scale = 1. / (a.mass+b.mass);
      PhaseVector accel = a.accel;
      double adjusted = b.mass * scale;

      accel.subtractPositionX(adjusted*impulse.x);
      accel.subtractPositionY(adjusted*impulse.y);
      accel.subtractPositionZ(adjusted*impulse.z);
      accel.subtractVelocityX(adjusted*impulse.vx);
      accel.subtractVelocityY(adjusted*impulse.vy);
      accel.subtractVelocityZ(adjusted*impulse.vz);

      accel = b.accel;
      adjusted = a.mass * scale;
      accel.addPositionX(adjusted*impulse.x);
      accel.addPositionY(adjusted*impulse.y);
      accel.addPositionZ(adjusted*impulse.z);
      accel.addVelocityX(adjusted*impulse.vx);
      accel.addVelocityY(adjusted*impulse.vy);
      accel.addVelocityZ(adjusted*impulse.vz);
    }
  }

  /**
   * Moves two leaves by one step. Each position gains velocity times timeStep plus the node's
   * share of the impulse position part, and each velocity changes by its share of the velocity
   * part, split by the same mass rule as applyCollision.
   */
  public final void resolveBodies(LeafNode a, LeafNode b,
  double timeStep) {
    if (a.mass + b.mass <= muThreshold) {
      // Light pair: the solver runs only with checkCollisions on and neither leaf active, after
      // impulse is zeroed, and both leaves then move by velocity times timeStep alone.
      if (checkCollisions && !a.active && !b.active) {
        impulse.x = 0.;
        impulse.y = 0.;
        impulse.z = 0.;
        impulse.vx = 0.;
        impulse.vy = 0.;
        impulse.vz = 0.;
        applySolver(a, b, timeStep);
      }
      a.addToX(a.state.velocityX*timeStep);
      a.addToY(a.state.velocityY*timeStep);
      a.addToZ(a.state.velocityZ*timeStep);
      b.addToX(b.state.velocityX*timeStep);
      b.addToY(b.state.velocityY*timeStep);
      b.addToZ(b.state.velocityZ*timeStep);

      return;
    }

    applyImpulse(a, b, timeStep);
    // The solver is consulted only when the subclass reports the pair unresolved, and again only
    // for two inactive leaves with checkCollisions set.
    if (!isResolved()) {
      if (checkCollisions && !a.active && !b.active) {
        applySolver(a, b, timeStep);
      }
    }

    // Each position update reads state.velocity before the velocity change below it, so the move
    // uses the start-of-step velocity.
    if (a.mass == 0.) {
      a.addToX(a.state.velocityX*timeStep -
        impulse.x);
      a.addToY(a.state.velocityY*timeStep -
        impulse.y);
      a.addToZ(a.state.velocityZ*timeStep -
        impulse.z);
      a.subtractVx(impulse.vx);
      a.subtractVy(impulse.vy);
      a.subtractVz(impulse.vz);

      b.addToX(b.state.velocityX*timeStep);
      b.addToY(b.state.velocityY*timeStep);
      b.addToZ(b.state.velocityZ*timeStep);
    } else if (b.mass == 0.) {
      a.addToX(a.state.velocityX*timeStep);
      a.addToY(a.state.velocityY*timeStep);
      a.addToZ(a.state.velocityZ*timeStep);

      b.addToX(b.state.velocityX*timeStep +
        impulse.x);
      b.addToY(b.state.velocityY*timeStep +
        impulse.y);
      b.addToZ(b.state.velocityZ*timeStep +
        impulse.z);
      b.addToVx(impulse.vx);
      b.addToVy(impulse.vy);
      b.addToVz(impulse.vz);
    } else if (a.mass == b.mass) {
      a.addToX(a.state.velocityX*timeStep - 0.5*impulse.x);
      a.addToY(a.state.velocityY*timeStep - 0.5*impulse.y);
      a.addToZ(a.state.velocityZ*timeStep - 0.5*impulse.z);
      a.subtractVx(0.5*impulse.vx);
      a.subtractVy(0.5*impulse.vy);
      a.subtractVz(0.5*impulse.vz);

      b.addToX(b.state.velocityX*timeStep + 0.5*impulse.x);
      b.addToY(b.state.velocityY*timeStep + 0.5*impulse.y);
      b.addToZ(b.state.velocityZ*timeStep + 0.5*impulse.z);
      b.addToVx(0.5*impulse.vx);
      b.addToVy(0.5*impulse.vy);
      b.addToVz(0.5*impulse.vz);
    } else {
      double scale = 1./(a.mass+b.mass);
      double adjusted = b.mass*scale;

      a.addToX(a.state.velocityX*timeStep - adjusted*impulse.x);
      a.addToY(a.state.velocityY*timeStep - adjusted*impulse.y);
      a.addToZ(a.state.velocityZ*timeStep - adjusted*impulse.z);
      a.subtractVx(adjusted*impulse.vx);
      a.subtractVy(adjusted*impulse.vy);
      a.subtractVz(adjusted*impulse.vz);

      adjusted = a.mass*scale;

      b.addToX(b.state.velocityX*timeStep + adjusted*impulse.x);
      b.addToY(b.state.velocityY*timeStep + adjusted*impulse.y);
      b.addToZ(b.state.velocityZ*timeStep + adjusted*impulse.z);
      b.addToVx(adjusted*impulse.vx);
      b.addToVy(adjusted*impulse.vy);
      b.addToVz(adjusted*impulse.vz);
    }
  }

  /**
   * Must fill all six impulse components; callers subtract a's share from a and add b's share to
   * b.
   */
  protected abstract void applyImpulse(
    Node a, Node b, double timeStep
  );

  protected final double pairMass(Node a,
  Node b) {
    // With radiationPressure the pair value comes from effectiveMass instead of the summed mass.
    if (radiationPressure) {
      return a.effectiveMass(b);
    }

    return a.mass+b.mass;
  }

  private void applySolver(final LeafNode a,
  final LeafNode b, double timeStep) {
    // prepare runs with the same timeStep before solve, which receives the shared impulse.
    solver.prepare(timeStep);
    solver.solve(a, b, timeStep, impulse);
  }
}
