/*
 * Advances one group of bodies by one step and drives a tree of GroupEvolver objects, each bound
 * to one CompositeBody, with child evolvers for its subgroups that are created on demand and then
 * reused. step first regroups the bodies with two ClusterMergers, partitions them by a mass
 * threshold and chooses a pivot. A group without a pivot takes two drift half-steps around a
 * SplitModel force pass. A group with a pivot takes YoshidaCalculator half-steps around kicks from
 * enclosing pivot groups, the root-only extra forces and relativity. Subgroups are advanced by
 * evolveChildren, once before and once after the middle kick, and two-body subgroups may be
 * advanced in one jump by keplerPairStep. A volatile suspended flag, set through the whole tree by
 * suspend, is checked between stages so that a running step can return early.
 */
package syvidor;

import java.util.ArrayList;

public final class GroupEvolver extends Evolver {
   /**
    * Passes a display name to Evolver; all other state is set by configure and setStep before the
    * first step.
    */
   public GroupEvolver() {
      super("Group Evolver");
   }

   @Override
   public final void finalize() throws Throwable {
      super.finalize();
   }

   /**
    * Returns the fully qualified class name.
    */
   @Override
   public final String toString() {
      return this.getClass().getName();
   }

   /**
    * Advances group by stepSize from phase, in the direction given by backward. The time argument
    * scales the merge windows and the child steps. On a normal finish the group is flattened back
    * to leaves.
    */
   @Override
   public final void step() {
      // A suspended evolver or a zero step leaves every body untouched.
      if (this.suspended) {
         return;
      } else if (this.stepSize == 0.0D) {
         return;
      }

      // Precondition: the group arrives flat, because subgroups are rebuilt below by the mergers.
      assert !this.group.hasSubgroup() : this.group;

      // Only root-group evolvers refresh the named-body slots that the root-force block reads
      // later in the step.
      if (this.rootGroup) {
         // Locate the major bodies of the root group by their body codes.

         BodyGroup bodies = this.bodyGroup;

         // Each slot is cleared first, so a body that is no longer in the group does not keep a
         // stale reference.
         bodies.pluto = null;
         bodies.neptune = null;
         bodies.uranus = null;
         bodies.saturn = null;
         bodies.jupiter = null;
         bodies.mars = null;
         bodies.moon = null;
         bodies.earth = null;
         bodies.venus = null;
         bodies.mercury = null;
         bodies.sun = null;

         // Counts filled slots so that the scan can stop early once all 11 are set.
         int found = 0;

         for (Node bp1 = this.group.head.child; bp1 != null; bp1 = bp1.child) {
            LeafNode leaf = (LeafNode) bp1;
            int code = leaf.code;

            // Codes above 999 never match a slot. Codes of 9 or less are first mapped through
            // BodyCodes.canonical, so both forms of a code reach the same case.
            if (code <= 999) {
               if (code <= 9) {
                  code = BodyCodes.canonical(code);
               }

               // Example: a leaf whose code is 399 lands in bodies.earth, and found goes up by
               // one.
               switch (code) {
                  case 10:
                     bodies.sun = leaf;
                     found++;
                     break;
                  case 199:
                     bodies.mercury = leaf;
                     found++;
                     break;
                  case 299:
                     bodies.venus = leaf;
                     found++;
                     break;
                  case 301:
                     bodies.moon = leaf;
                     found++;
                     break;
                  case 399:
                     bodies.earth = leaf;
                     found++;
                     break;
                  case 499:
                     bodies.mars = leaf;
                     found++;
                     break;
                  case 599:
                     bodies.jupiter = leaf;
                     found++;
                     break;
                  case 699:
                     bodies.saturn = leaf;
                     found++;
                     break;
                  case 799:
                     bodies.uranus = leaf;
                     found++;
                     break;
                  case 899:
                     bodies.neptune = leaf;
                     found++;
                     break;
                  case 999:
                     bodies.pluto = leaf;
                     found++;
                     break;
                  default:
                     break;
               }

               // 11 is the number of slots, so once that many matches are seen the remaining
               // leaves need not be read.
               if (found == 11) {
                  break;
               }
            }
         }
      }

      // First grouping pass: mergerSmall gathers close bodies of the flat group into subgroups for
      // this step's time.
      this.mergerSmall.merge(this.group, this.time);

      // Paired with restoreState after the merge below; between the two, the leaves have their
      // state saved.
      for (Node bp1 = this.nodeIterator.start(this.group); bp1 != null; bp1 = this.nodeIterator.advance()) {
         // The iterator yields only leaves here, so every leaf's state is saved before the trial
         // move below.
         assert !bp1.active : bp1;

         bp1.saveState();
      }

      // Trial move of half of time for each top-level entry, used only to decide the second
      // grouping.
      double halfTime = 0.5D * this.time;

      // Each top-level entry moves along its velocity by halfTime. For a subgroup this moves only
      // its centroid record, which is then copied to the members below.
      for (Node bp1 = this.group.head.child; bp1 != null; bp1 = bp1.child) {
         bp1.addToX(bp1.state.velocityX * halfTime);
         bp1.addToY(bp1.state.velocityY * halfTime);
         bp1.addToZ(bp1.state.velocityZ * halfTime);
      }

      // Subgroups come before leaves in the child list, which lets the following loops stop at the
      // first inactive node.
      assert this.group.groupsFirst() : this.group;

      // Before flatten, every member of each subgroup gets the subgroup's positionX/Y/Z through
      // setX/setY/setZ.
      for (Node bp1 = this.group.head.child; bp1 != null && bp1.active; bp1 = bp1.child) {
         CompositeBody cp = (CompositeBody) bp1;

         for (Node bp2 = cp.head.child; bp2 != null; bp2 = bp2.child) {
            bp2.setX(bp1.state.positionX);
            bp2.setY(bp1.state.positionY);
            bp2.setZ(bp1.state.positionZ);
         }
      }

      // Flattening and regrouping with mergerMid uses the trial positions. Its result decides
      // whether child evolution and pair merging run in this step.
      this.group.flatten();
      boolean mergeCompleted = this.mergerMid.merge(this.group, this.time);

      // Undoes the trial move for every leaf, while the grouping chosen by mergerMid is kept.
      for (Node bp1 = this.nodeIterator.start(this.group); bp1 != null; bp1 = this.nodeIterator.advance()) {
         assert !bp1.active : bp1;

         bp1.restoreState();
      }

      // Centroids are rebuilt from the restored leaf states, first for each subgroup and then for
      // the whole group.
      for (Node bp1 = this.group.head.child; bp1 != null && bp1.active; bp1 = bp1.child) {
         ((CompositeBody) bp1).recomputeCentroid();
      }

      this.group.recomputeCentroid();
      assert this.group.groupsFirst() : this.group;

      // Partition by softening threshold and find pivot.

      this.group.partitionByThreshold(0.5D * this.softening);
      // The pivot is null when no entry holds enough of the group mass; that choice selects the
      // split path below instead of the Yoshida path.
      this.pivot = findPivot(this.group);

      // halfStep drives the drifts and the phase; halfTime is passed to the children as their
      // time.
      double halfStep = 0.5D * this.stepSize;

      halfTime = 0.5D * this.time;

      // Split path: drift, force kick, drift, with child evolution wrapped around the kick.
      if (this.pivot == null) {
         SplitModel plan = this.splitModel;
         CompositeBody planGroup = this.group;

         // Choose how many threads share the pairwise force work.

         if (SplitModel.maxThreads != 1) {
            // Counts all leaves. Each subgroup already counts once in size, so it adds size minus
            // 1. Example: 5 entries, one of them a subgroup of 3, gives 7.
            int total = planGroup.size;

            assert planGroup.groupsFirst() : planGroup;

            for (Node bp1 = planGroup.head.child; bp1 != null && bp1.active; bp1 = bp1.child) {
               total += ((CompositeBody) bp1).size - 1;
            }

            // Fewer than 3000 ordered pairs are computed on a single thread.
            if (total * (total - 1) >= 3000) {
               // bodyCount grows to the total leaf count, heavy counts every body above the
               // threshold, and leafCount shrinks to the number of direct leaves.
               int bodyCount = planGroup.size;
               int heavy = 0;
               int heavyLeaves = 0;
               int leafCount = planGroup.size;
               double threshold = 0.5D * plan.softening;

               // Heavy entries come first, so the scan may stop at the first direct leaf that is
               // not heavy.
               assert planGroup.heavyFirst(threshold) : planGroup;

               // Each subgroup's heavy members are counted whatever their position, because
               // subgroups precede leaves.
               for (Node bp1 = planGroup.head.child; bp1 != null; bp1 = bp1.child) {
                  if (bp1.active) {
                     CompositeBody sub = (CompositeBody) bp1;

                     for (Node bp2 = sub.head.child; bp2 != null; bp2 = bp2.child) {
                        if (bp2.mass > threshold) {
                           heavy++;
                        }
                     }

                     bodyCount += sub.size - 1;
                     leafCount--;
                  } else {
                     if (!(bp1.mass > threshold)) {
                        break;
                     }

                     heavy++;
                     heavyLeaves++;
                  }
               }

               // Direct leaves below the threshold; this is correct only because the scan above
               // stopped at the first light leaf.
               int lightLeaves = leafCount - heavyLeaves;
               long pairs = 0L;

               // Inside a subgroup, heavy members pair with every body outside it and light
               // members pair only with heavy bodies outside it. Example: bodyCount 10, heavy 4, a
               // subgroup of 3 with 1 heavy member gives 1·7 + 2·3 = 13.
               for (Node bp1 = planGroup.head.child; bp1 != null && bp1.active; bp1 = bp1.child) {
                  int heavyMembers = 0;
                  CompositeBody sub = (CompositeBody) bp1;

                  for (Node bp2 = sub.head.child; bp2 != null; bp2 = bp2.child) {
                     if (bp2.mass > threshold) {
                        heavyMembers++;
                     }
                  }

                  int lightMembers = sub.size - heavyMembers;

                  pairs = pairs + heavyMembers * (bodyCount - sub.size) + lightMembers * (heavy - heavyMembers);
               }

               // Direct heavy leaves pair with every other body, and direct light leaves pair only
               // with heavy bodies.
               long totalPairs = pairs + heavyLeaves * (bodyCount - 1) + lightLeaves * heavy;

               plan.bodyCount = bodyCount;
               plan.heavyCount = heavyLeaves;
               plan.lightCount = lightLeaves;
               plan.interactionCount = totalPairs;

               // One thread for each 1500 pairs, clamped to the range 1 to maxThreads. Example:
               // 7000 pairs gives 4 threads when maxThreads is at least 4.
               int threads = (int) (totalPairs / 1500L);

               if (threads <= 0) {
                  threads = 1;
               } else if (threads > SplitModel.maxThreads) {
                  threads = SplitModel.maxThreads;
               }

               plan.threadCount = threads;
               plan.allocateThreads(plan.threadCount);
            } else {
               // When maxThreads is 1, threadCount is not touched here at all.
               plan.threadCount = 1;
            }
         }

         if (mergeCompleted) {
            // Update children.

            if (this.suspended) return;
            // First child pass, forward through the subgroups, starting at the phase at the start
            // of the step.
            this.evolveChildren(this.group, halfStep, halfTime, this.phase, this.backward, true);

            // Collisions in the children can merge bodies, so the partition and the pivot are
            // rebuilt.
            if (this.modeOne) {
               this.group.partitionByThreshold(0.5D * this.softening);
               this.pivot = findPivot(this.group);
            }

            // Merge children.

            if (this.suspended) return;
            // Each subgroup is offered to mergerLarge.
            this.mergePairs(this.group, this.time);
         }

         if (this.suspended) return;
         // accel holds the drift corrections that driftBodies adds, so it is zeroed to make the
         // first drift plain velocity times halfStep.
         this.clearAccel(this.group);

         // Perform a step.

         if (this.modeZero) {
            // modeZero drifts only the top-level leaves. Otherwise stepGroup also resolves
            // collisions inside the half step and may return a different pivot.
            driftBodies(this.group, halfStep);
         } else {
            this.pivot = stepGroup(this.group, this.pivot, halfStep);
         }

         // phase follows the direction of integration and moves by halfStep forward or back.
         this.phase += (this.backward ? -halfStep : halfStep);

         if (this.suspended) return;

         // The kick is skipped for groups of one or two entries.
         if (this.group.size > 2) {
            CompositeBody cp = this.group;
            Node pivot = this.pivot;
            double stepSize = this.stepSize;

            // Clears each node's offset, so only this pass's forces are applied below.
            for (Node bp = this.nodeIterator.start(cp); bp != null; bp = this.nodeIterator.advance()) {
               this.resetBody(bp);
            }

            if (pivot == null) {
               this.splitModel.addGroup(cp);
            } else {
               // Temporarily unlink the pivot while the forces are computed.

               Node fp1 = pivot.parent;
               // fp1 is never null here, because the first child's parent is the list head.
               Node fp2 = pivot.child;

               // The pivot is spliced out so that addGroup does not see it; size is not changed,
               // and the links are restored right after.
               fp1.child = fp2;
               if (fp2 != null) fp2.parent = fp1;

               this.splitModel.addGroup(cp);

               fp1.child = pivot;
               if (fp2 != null) fp2.parent = pivot;
            }

            // Applies the offsets gathered by the force pass to the velocities over the full
            // stepSize, reaching subgroup members through copyOffsetFrom.
            for (Node bp = this.nodeIterator.start(cp); bp != null; bp = this.nodeIterator.advance()) {
               this.advanceBody(bp, stepSize);
            }
         }

         if (this.suspended) return;

         // addPivotRelativity runs only in nested groups, addRootRelativity only at the root.
         if (this.relativistic && !this.rootGroup) {
            this.addPivotRelativity(this.group, this.pivot, this.stepSize);
         }

         if (this.relativistic && this.rootGroup) {
            this.addRootRelativity(this.group, this.stepSize);
         }

         if (this.suspended) return;
         // accel is cleared again so the second drift does not reuse corrections left from the
         // first half.
         this.clearAccel(this.group);

         // Perform a step.

         if (this.modeZero) {
            driftBodies(this.group, halfStep);
         } else {
            this.pivot = stepGroup(this.group, this.pivot, halfStep);
         }

         // The mid-step phase, from which the second child pass starts.
         double previousPhase = this.phase;

         this.phase += (this.backward ? -halfStep : halfStep);

         if (mergeCompleted) {
            // Normalize group.

            if (this.suspended) return;
            // evolveChildren asserts that each subgroup has no subgroup of its own, so the
            // subgroups are flattened first.
            normalizeGroup(this.group);

            // Update children.

            if (this.suspended) return;
            // Second child pass, walking back from the last subgroup, so children are visited in
            // the reverse order of the first pass.
            this.evolveChildren(this.group, halfStep, halfTime, previousPhase, this.backward, false);

            if (this.modeOne) {
               this.group.partitionByThreshold(0.5D * this.softening);
               this.pivot = findPivot(this.group);
            }
         }

         if (this.suspended) return;
         this.group.flatten();

         return;
      }

      // Pivot path: thread planning for the YoshidaCalculator's gravity model.
      GravityModel forces = this.yoshida.gravityModel;
      CompositeBody forceGroup = this.group;

      // Choose how many threads share the pairwise force work.

      if (GravityModel.maxThreads != 1) {
         int total = forceGroup.size;

         // Unlike the split path, only direct entries are counted. With fewer than 3000 ordered
         // pairs one thread is used.
         if (total * (total - 1) < 3000) {
            forces.threadCount = 1;
         } else {
            forces.bodyCount = forceGroup.size;
            forces.heavyCount = 0;

            double threshold = 0.5D * forces.softening;

            assert forceGroup.heavyFirst(threshold) : forceGroup;

            // Heavy entries come first, so counting stops at the first entry not above the
            // threshold.
            for (Node bp1 = forceGroup.head.child; bp1 != null && bp1.mass > threshold; bp1 = bp1.child) {
               forces.heavyCount++;
            }

            forces.lightCount = forces.bodyCount - forces.heavyCount;
            // interactionCount is bodyCount squared, minus heavyCount, minus lightCount squared.
            // Example: 100 bodies with 10 heavy gives 10000 − 10 − 8100 = 1890, which is 1 thread.
            forces.interactionCount = forces.bodyCount * forces.bodyCount;
            forces.interactionCount -= forces.heavyCount;
            forces.interactionCount -= forces.lightCount * forces.lightCount;

            int threads = (int) (forces.interactionCount / 1500L);

            if (threads <= 0) {
               threads = 1;
            } else if (threads > GravityModel.maxThreads) {
               threads = GravityModel.maxThreads;
            }

            forces.threadCount = threads;
            forces.allocateThreads(forces.threadCount);
         }
      }

      if (this.suspended) return;
      // First Yoshida half-step on the group.
      this.yoshida.step(this.group, halfStep);

      if (mergeCompleted) {
         // Update children.

         if (this.suspended) return;
         this.evolveChildren(this.group, halfStep, halfTime, this.phase, this.backward, true);

         if (this.modeOne) {
            this.group.partitionByThreshold(0.5D * this.softening);
            this.pivot = findPivot(this.group);
         }

         // Merge children.

         if (this.suspended) return;
         this.mergePairs(this.group, this.time);

         if (this.suspended) return;
         // Each subgroup and all its members are moved back by the subgroup velocity times
         // halfStep, a move that drift below adds again. The centroid is then rebuilt.
         this.moveGroup(this.group, -halfStep);
         this.group.recomputeCentroid();
      }

      // Perform a step.

      if (this.suspended) return;
      // Subgroups drift by their velocity plus their accel corrections. Top-level leaves drift in
      // driftBodies or stepGroup, and the group centroid is moved by its own velocity right after.
      this.drift(this.group, halfStep);

      if (this.modeZero) {
         driftBodies(this.group, halfStep);
      } else {
         this.pivot = stepGroup(this.group, this.pivot, halfStep);
      }

      this.group.addToX(this.group.state.velocityX * halfStep);
      this.group.addToY(this.group.state.velocityY * halfStep);
      this.group.addToZ(this.group.state.velocityZ * halfStep);

      // phase now stands at the middle of the step.
      this.phase += (this.backward ? -halfStep : halfStep);

      if (this.suspended) return;
      GroupEvolver pe;

      pe = this;

      // Walks up the tree while the parent has a pivot and the ancestor's step is at most 256
      // times this step. Climbing continues only while the current group is its parent's pivot;
      // the first ancestor whose pivot is another entry gets one interaction, and then the walk
      // ends.
      if (this.group.size > 1) {
         double offsetX = 0.0D;
         double offsetY = 0.0D;
         double offsetZ = 0.0D;

         while (pe.parent != null && pe.parent.pivot != null && !(pe.stepSize > 256.0D * this.stepSize)) {
            if (pe.parent.pivot == pe.group) {
               // Accumulate the centroid drift of enclosing pivot groups.

               double timeStep = pe.phase - pe.parent.phase;

               if (this.backward) {
                  timeStep = -timeStep;
               }

               offsetX += pe.group.state.velocityX * timeStep;
               offsetY += pe.group.state.velocityY * timeStep;
               offsetZ += pe.group.state.velocityZ * timeStep;

               // The offsets add up the centroid drift of each pivot group passed on the way up.
               pe = pe.parent;
            } else {
               // Interact with the pivot of the enclosing group at the interpolated time.

               GroupEvolver pe2 = pe.parent;

               Node sibling = pe2.pivot;

               double timeStep = this.phase - pe2.phase;

               if (this.backward) {
                  timeStep = -timeStep;
               }

               // Half of the ancestor's step; ratio measures where this evolver's phase falls
               // inside it and must lie between −1 and 1.
               double stepSize = 0.5D * pe2.stepSize;

               double ratio = timeStep / stepSize;
               double rho2 = ratio * ratio;

               assert rho2 <= 1.0D : ratio;

               // Hermite offset of the sibling.

               PhaseVector siblingAccel = sibling.accel;

               // accel.position holds the sibling's stored position correction and accel.velocity
               // its velocity correction.
               double ax2 = siblingAccel.positionX;
               double vx2 = siblingAccel.velocityX;
               double ay2 = siblingAccel.positionY;
               double vy2 = siblingAccel.velocityY;
               double az2 = siblingAccel.positionZ;
               double vz2 = siblingAccel.velocityZ;

               // For negative ratios the correction is mirrored: the position part becomes minus
               // itself plus the velocity part times stepSize.
               if (ratio < 0.0D) {
                  ax2 = -ax2 + vx2 * stepSize;
                  ay2 = -ay2 + vy2 * stepSize;
                  az2 = -az2 + vz2 * stepSize;
               }

               double relX = sibling.state.velocityX * timeStep + ax2 * rho2;
               double relY = sibling.state.velocityY * timeStep + ay2 * rho2;
               double relZ = sibling.state.velocityZ * timeStep + az2 * rho2;

               // Hermite weight of the stored correction. Example: position part 1, velocity part
               // 0, stepSize 2 and ratio 0.5 give 0.25 + 2·0.5·0.25 = 0.5. Ratio 0 gives 0 and
               // ratio 1 gives the full stored value.
               double relOffsetX = relX + (ax2 * 2.0D - stepSize * vx2) * (1.0D - ratio) * rho2;
               double relOffsetY = relY + (ay2 * 2.0D - stepSize * vy2) * (1.0D - ratio) * rho2;
               double relOffsetZ = relZ + (az2 * 2.0D - stepSize * vz2) * (1.0D - ratio) * rho2;

               // Hermite offset of the own enclosing group.

               PhaseVector selfAccel = pe.group.accel;

               double ax1 = selfAccel.positionX;
               double vx1 = selfAccel.velocityX;
               double ay1 = selfAccel.positionY;
               double vy1 = selfAccel.velocityY;
               double az1 = selfAccel.positionZ;
               double vz1 = selfAccel.velocityZ;

               if (ratio < 0.0D) {
                  ax1 = -ax1 + vx1 * stepSize;
                  ay1 = -ay1 + vy1 * stepSize;
                  az1 = -az1 + vz1 * stepSize;
               }

               // The own side has no velocity-times-time term here; its drift is carried by the
               // accumulated offset.
               double selfX = offsetX + ax1 * rho2;
               double selfY = offsetY + ay1 * rho2;
               double selfZ = offsetZ + az1 * rho2;

               double selfOffsetX = selfX + (ax1 * 2.0D - stepSize * vx1) * (1.0D - ratio) * rho2;
               double selfOffsetY = selfY + (ay1 * 2.0D - stepSize * vy1) * (1.0D - ratio) * rho2;
               double selfOffsetZ = selfZ + (az1 * 2.0D - stepSize * vz1) * (1.0D - ratio) * rho2;

               double forceX = 0.0D;
               double forceY = 0.0D;
               double forceZ = 0.0D;

               // Each member of this group meets the sibling at the two shifted positions; factor
               // is 1/d³. The member's kick is applied at once, and the reaction on the sibling is
               // summed.
               for (Node bp1 = this.group.head.child; bp1 != null; bp1 = bp1.child) {
                  double dx = bp1.state.positionX + selfOffsetX - (sibling.state.positionX + relOffsetX);
                  double dy = bp1.state.positionY + selfOffsetY - (sibling.state.positionY + relOffsetY);
                  double dz = bp1.state.positionZ + selfOffsetZ - (sibling.state.positionZ + relOffsetZ);
                  double d2 = dx * dx + dy * dy + dz * dz;

                  double factor = 1.0D / (Math.sqrt(d2) * d2);

                  // With radiation pressure the pull is scaled by the sibling's effective mass
                  // divided by the plain mass sum.
                  if (this.radiationPressure) {
                     factor *= sibling.effectiveMass(bp1) / (sibling.mass + bp1.mass);
                  }

                  forceX += bp1.mass * factor * dx;
                  forceY += bp1.mass * factor * dy;
                  forceZ += bp1.mass * factor * dz;

                  double kickX = -sibling.mass * factor * dx;
                  double kickY = -sibling.mass * factor * dy;
                  double kickZ = -sibling.mass * factor * dz;

                  this.addVelocityDelta(bp1, kickX * this.stepSize, kickY * this.stepSize, kickZ * this.stepSize);
               }

               // The same interaction for the group centroid as one point mass, with the opposite
               // sign.
               double dx = this.group.state.positionX + selfOffsetX - (sibling.state.positionX + relOffsetX);
               double dy = this.group.state.positionY + selfOffsetY - (sibling.state.positionY + relOffsetY);
               double dz = this.group.state.positionZ + selfOffsetZ - (sibling.state.positionZ + relOffsetZ);
               double d2 = dx * dx + dy * dy + dz * dz;

               double factor = 1.0D / (Math.sqrt(d2) * d2);

               if (this.radiationPressure) {
                  factor *= sibling.effectiveMass(this.group) / (sibling.mass + this.group.mass);
               }

               // The sibling gets the sum of the member pulls minus the pull of the group as one
               // mass.
               double siblingX = forceX - this.group.mass * factor * dx;
               double siblingY = forceY - this.group.mass * factor * dy;
               double siblingZ = forceZ - this.group.mass * factor * dz;

               this.addVelocityDelta(sibling, siblingX * this.stepSize, siblingY * this.stepSize, siblingZ * this.stepSize);

               double groupX = sibling.mass * factor * dx;
               double groupY = sibling.mass * factor * dy;
               double groupZ = sibling.mass * factor * dz;

               // addVelocityDelta also passes this kick to the group's members, so each member
               // ends with its own pull minus the pull on the centroid.
               this.addVelocityDelta(this.group, groupX * this.stepSize, groupY * this.stepSize, groupZ * this.stepSize);

               // Only the nearest non-pivot ancestor level gets this interaction.
               break;
            }
         }
      }

      // Apply binary forces.

      if (this.suspended) return;
      // Walks up while this group is its parent's pivot, with the same 256-times step limit. At
      // each level every non-pivot entry of the ancestor is placed at this phase and interacts
      // with this group's members.
      pe = this;

      if (this.group.size > 1) {
         while (pe.parent != null && pe.parent.pivot == pe.group && !(pe.stepSize > 256.0D * this.stepSize)) {
            pe = pe.parent;

            // Rebuilds the group totals before they are read in the interactions below.
            this.group.recomputeAll();

            double timeStep = this.phase - pe.phase;

            if (this.backward) {
               timeStep = -timeStep;
            }

            double stepSize = 0.5D * pe.stepSize;

            double ratio = timeStep / stepSize;
            // Despite the name, rho is ratio squared, the same weight used by rho2 above.
            double rho = ratio * ratio;

            assert rho <= 1.0D : ratio;

            for (Node bp1 = pe.group.head.child; bp1 != null; bp1 = bp1.child) {
               if (bp1 == pe.pivot) {
                  continue;
               }

               // Same Hermite placement as for the sibling above, here for each non-pivot entry of
               // the ancestor group.
               double ax = bp1.accel.positionX;
               double vx = bp1.accel.velocityX;
               double ay = bp1.accel.positionY;
               double vy = bp1.accel.velocityY;
               double az = bp1.accel.positionZ;
               double vz = bp1.accel.velocityZ;

               if (ratio < 0.0D) {
                  ax = -ax + vx * stepSize;
                  ay = -ay + vy * stepSize;
                  az = -az + vz * stepSize;
               }

               double oX = bp1.state.velocityX * timeStep + ax * rho;
               double oY = bp1.state.velocityY * timeStep + ay * rho;
               double oZ = bp1.state.velocityZ * timeStep + az * rho;

               double hX = oX + (ax * 2.0D - stepSize * vx) * (1.0D - ratio) * rho;
               double hY = oY + (ay * 2.0D - stepSize * vy) * (1.0D - ratio) * rho;
               double hZ = oZ + (az * 2.0D - stepSize * vz) * (1.0D - ratio) * rho;

               double pX = bp1.state.positionX + hX;
               double pY = bp1.state.positionY + hY;
               double pZ = bp1.state.positionZ + hZ;

               double forceX = 0.0D;
               double forceY = 0.0D;
               double forceZ = 0.0D;

               // Each member is kicked toward the entry at its predicted position, and the
               // reaction on the entry is summed.
               for (Node bp2 = this.group.head.child; bp2 != null; bp2 = bp2.child) {
                  double dx = bp2.state.positionX - pX;
                  double dy = bp2.state.positionY - pY;
                  double dz = bp2.state.positionZ - pZ;
                  double d2 = dx * dx + dy * dy + dz * dz;

                  double factor = 1.0D / (Math.sqrt(d2) * d2);

                  if (this.radiationPressure) {
                     factor *= bp1.effectiveMass(bp2) / (bp1.mass + bp2.mass);
                  }

                  forceX += bp2.mass * factor * dx;
                  forceY += bp2.mass * factor * dy;
                  forceZ += bp2.mass * factor * dz;

                  double kickX = -bp1.mass * factor * dx;
                  double kickY = -bp1.mass * factor * dy;
                  double kickZ = -bp1.mass * factor * dz;

                  this.addVelocityDelta(bp2, kickX * this.stepSize, kickY * this.stepSize, kickZ * this.stepSize);
               }

               // The centroid term is removed, as in the sibling interaction: the entry loses the
               // pull of the group as one mass, and the group, together with its members, gets the
               // opposite kick.
               double dx = this.group.state.positionX - pX;
               double dy = this.group.state.positionY - pY;
               double dz = this.group.state.positionZ - pZ;
               double d2 = dx * dx + dy * dy + dz * dz;

               double factor = 1.0D / (Math.sqrt(d2) * d2);

               if (this.radiationPressure) {
                  factor *= bp1.effectiveMass(this.group) / (bp1.mass + this.group.mass);
               }

               double bodyX = forceX - this.group.mass * factor * dx;
               double bodyY = forceY - this.group.mass * factor * dy;
               double bodyZ = forceZ - this.group.mass * factor * dz;

               this.addVelocityDelta(bp1, bodyX * this.stepSize, bodyY * this.stepSize, bodyZ * this.stepSize);

               double groupX = bp1.mass * factor * dx;
               double groupY = bp1.mass * factor * dy;
               double groupZ = bp1.mass * factor * dz;

               this.addVelocityDelta(this.group, groupX * this.stepSize, groupY * this.stepSize, groupZ * this.stepSize);
            }
         }
      }

      if (this.suspended) return;

      // These extra forces run only at the root with root forces on. They all land in the offsets
      // applied by the final advanceBody pass over the full stepSize.
      if (this.rootForces && this.rootGroup) {
         // Captured before any force is added; every force below lands as an offset that is
         // applied over this full step.
         double collisionTime = this.stepSize;
         double collisionPhase = this.phase;
         boolean collisionBackward = this.backward;

         assert this.rootGroup;

         CompositeBody cp = this.group;

         LeafNode sun = this.bodyGroup.sun;
         LeafNode earth = this.bodyGroup.earth;
         LeafNode moon = this.bodyGroup.moon;

         // Runs only when the sun, earth and moon slots were all filled by the scan at the start
         // of step.
         if (sun != null && earth != null && moon != null) {
            // Refresh the degree-2 gravity coefficients of the Moon from the Earth and Sun terms.

            LunarSystem lunarSystem = this.lunar;
            PoleOrientation moonModel = moon.orientation;

            // Fills lunarSystem.rotation with the moon's pole rotation at the current phase.
            moonModel.getPoleRotation(collisionPhase, lunarSystem.rotation);

            double momentXX = LunarSystem.momentXX;
            double momentYY = LunarSystem.momentYY;
            double momentZZ = LunarSystem.momentZZ;
            // The shift has the opposite sign to the direction of integration: positive when
            // backward, negative when forward.
            double delay = collisionBackward ? 8279.759284413698D : -8279.759284413698D;

            // Each saveState here is matched by restoreState below; the positions are
            // read while the states are saved.
            sun.saveState();
            earth.saveState();
            moon.saveState();

            // Moves the three bodies by the delay. Their positions are read and the states
            // restored, so only the read values survive.
            PairwiseGravity.applyStep(sun, earth, moon, delay);

            double earthX = earth.state.positionX;
            double earthY = earth.state.positionY;
            double earthZ = earth.state.positionZ;
            double moonX = moon.state.positionX;
            double moonY = moon.state.positionY;
            double moonZ = moon.state.positionZ;

            sun.restoreState();
            earth.restoreState();
            moon.restoreState();

            // Earth-minus-moon offset, turned into the frame given by lunarSystem.rotation.
            lunarSystem.earthOffset.set(earthX, earthY, earthZ);
            lunarSystem.earthOffset.subtract(moonX, moonY, moonZ);
            lunarSystem.earthOffset.transform(lunarSystem.rotation);

            double ex = lunarSystem.earthOffset.x;
            double ey = lunarSystem.earthOffset.y;
            double ez = lunarSystem.earthOffset.z;
            // Trace-free outer product e·eᵀ − |e|²/3·I. Example: e = (1, 0, 0) gives xx = 2/3 and
            // yy = zz = −1/3, which sum to zero.
            double er2 = ex * ex + ey * ey + ez * ez;
            double eThird = er2 * 0.3333333333333333D;
            double exx = ex * ex - eThird;
            double exy = ex * ey;
            double exz = ex * ez;
            double eyx = exy;
            double eyy = ey * ey - eThird;
            double eyz = ey * ez;
            double ezz = ez * ez - eThird;
            double earthScale = 1.9560103913559521D * LunarSystem.massFactor * 1.585801632369117E31D;
            // er2² · √er2 is |e|⁵, so each term is scaled by earthScale / |e|⁵.
            double earthFactor = earthScale / (er2 * er2 * Math.sqrt(er2));
            double txx = exx * earthFactor;
            double txz = exz * earthFactor;
            double tyx = eyx * earthFactor;
            double tyy = eyy * earthFactor;
            double tyz = eyz * earthFactor;
            double tzz = ezz * earthFactor;
            // The base moments are diagonal, so the off-diagonal terms hold only the subtracted
            // part.
            double ixx = momentXX - txx;
            double ixz = 0.0D - txz;
            double iyx = 0.0D - tyx;
            double iyy = momentYY - tyy;
            double iyz = 0.0D - tyz;
            double izz = momentZZ - tzz;

            Vector3 delayedOffset = lunarSystem.delayedOffset;
            // This time is phase minus the fixed constant, in either direction of integration.
            double delayedTime = collisionPhase - 8279.759284413698D;

            // The precession vector at the delayed time is scaled by the prime meridian rate at
            // the same time and then turned into the lunar frame.
            moonModel.precessionAt(delayedTime, delayedOffset).scale(moonModel.primeMeridianRateAt(delayedTime));
            lunarSystem.delayedOffset.transform(lunarSystem.rotation);

            double sx = lunarSystem.delayedOffset.x;
            double sy = lunarSystem.delayedOffset.y;
            double sz = lunarSystem.delayedOffset.z;
            double sr2 = sx * sx + sy * sy + sz * sz;
            double spin = LunarSystem.spinFactor;
            // Taking spin out of both sThird and the zz term keeps the trace at zero: sr2 − 3·(sr2
            // − spin)/3 − spin = 0.
            double sThird = 0.3333333333333333D * (sr2 - spin);
            double sxx = sx * sx - sThird;
            double sxy = sx * sy;
            double sxz = sx * sz;
            double syx = sxy;
            double syy = sy * sy - sThird;
            double syz = sy * sz;
            double szz = sz * sz - sThird - spin;
            double uxx = sxx * 1.9059442121470657E39D;
            double uxz = sxz * 1.9059442121470657E39D;
            double uyx = syx * 1.9059442121470657E39D;
            double uyy = syy * 1.9059442121470657E39D;
            double uyz = syz * 1.9059442121470657E39D;
            double uzz = szz * 1.9059442121470657E39D;
            double jxx = ixx + uxx;
            double jxz = ixz + uxz;
            double jyx = iyx + uyx;
            double jyy = iyy + uyy;
            double jyz = iyz + uyz;
            // Degree-2 coefficients from the combined tensor j: c20 = (zz − (xx + yy)/2)/n, c22 =
            // (yy − xx)/4n, s22 = −yx/2n, while c21 and s21 come from −xz and −yz over n.
            double c20 = (izz + uzz - 0.5D * (jxx + jyy)) * (1.0D / (LunarSystem.massFactor * 1.738E06D * 1.738E06D));
            double c21 = -jxz * (1.0D / (LunarSystem.massFactor * 1.738E06D * 1.738E06D));
            double c22 = (jyy - jxx) * (1.0D / (4.0D * LunarSystem.massFactor * 1.738E06D * 1.738E06D));
            double s21 = -jyz * (1.0D / (LunarSystem.massFactor * 1.738E06D * 1.738E06D));
            double s22 = -jyx * (1.0D / (2.0D * LunarSystem.massFactor * 1.738E06D * 1.738E06D));

            // Writes straight into the coefficient arrays that moonModel returns for this
            // argument, so the change carries into later force evaluations that use the same
            // arrays.
            moonModel.zonalCoefficients(3.84399014E08D)[2] = c20;
            moonModel.cosineCoefficients(3.84399014E08D)[2][1] = c21;
            moonModel.cosineCoefficients(3.84399014E08D)[2][2] = c22;
            moonModel.sineCoefficients(3.84399014E08D)[2][1] = s21;
            moonModel.sineCoefficients(3.84399014E08D)[2][2] = s22;
         }

         // Two iterators, so that the pair loop below can walk the group inside the outer walk.
         NodeIterator bi = this.nodeIterator;
         NodeIterator bi2 = this.nodeIterator2;

         // Offsets are cleared, so the oblateness, radiation and tidal terms below start from
         // zero.
         for (Node bp1 = bi.start(cp); bp1 != null; bp1 = bi.advance()) {
            this.resetBody(bp1);
         }

         double halfShellSoftening = 0.5D * this.softening;

         // The outer walk stops at the first top-level entry not above half the softening mass;
         // this relies on heavy entries being placed first.
         for (Node bp1 = bi.start(cp); bp1 != null; bp1 = bi.advance()) {
            Node container = bi.getContainer();

            if (container == cp && bp1.mass <= halfShellSoftening) {
               break;
            }

            // A null result means bp1 has no oriented leaf to act as a source, so it is skipped.
            LeafNode leaf = this.oblateness.findParticle(bp1);

            if (leaf != null) {
               PoleOrientation model = leaf.orientation;
               // An infinite maxDistance disables the distance test.
               double d2 = model.maxDistance * model.maxDistance;

               for (Node bp2 = bi2.start(cp); bp2 != null; bp2 = bi2.advance()) {
                  // Pairs inside one subgroup are skipped unless bp1 is a top-level entry, and a
                  // body is never paired with itself.
                  if (bp1 != bp2 && (container == cp || container != bi2.getContainer())
                        && (d2 == Double.POSITIVE_INFINITY || leaf.distanceSquared(bp2) < d2)) {
                     this.oblateness.addOblatenessForce(bp1, bp2, collisionPhase);
                  }
               }
            }
         }

         if (sun != null && earth != null && moon != null) {
            // The same call is made twice with different targets, first the sun and then the moon.
            this.radiationForces.applyForces(sun, earth, moon, sun, collisionPhase, collisionBackward);
            this.radiationForces.applyForces(sun, earth, moon, moon, collisionPhase, collisionBackward);
         }

         if (earth != null && moon != null) {
            // Tidal exchange of velocity between the Earth and the Moon.

            TidalInteraction tides = this.tidal;
            // The lag sign is the opposite of the direction of integration.
            double lag = collisionBackward ? Math.abs(0.0012D) : -Math.abs(0.0012D);

            double dx = earth.state.positionX - moon.state.positionX;
            double dy = earth.state.positionY - moon.getY();
            double dz = earth.getZ() - moon.getZ();

            tides.offset.set(dx, dy, dz);

            // The Earth-minus-Moon offset, turned into the moon's pole frame at this phase.
            tides.offset.transform(moon.orientation.getPoleRotation(collisionPhase, tides.rotation));

            double distance = tides.offset.length();
            double sinLatitude = tides.offset.getZ() / distance;
            double cosLatitude = Math.sqrt(1.0D - sinLatitude * sinLatitude);
            // The value is clamped to ±0.15 before the ninth power is taken. Example: 0.1 gives
            // strength = lag·1e-9, and a negative value flips the sign.
            double bulge = MathUtil.clamp(-0.15D, tides.offset.getY() / (distance * cosLatitude), 0.15D);
            double bulge3 = bulge * bulge * bulge;
            double strength = lag * bulge3 * bulge3 * bulge3;

            double dvx = moon.getVx() - earth.getVx();
            double dvy = moon.getVy() - earth.getVy();
            double dvz = moon.getVz() - earth.getVz();

            tides.velocity.set(dvx, dvy, dvz);
            tides.velocity.scale(strength);

            // The Earth gets m_moon/M of the change and the Moon loses m_earth/M of it, so m_e·Δe
            // + m_m·Δm = 0 and total momentum is kept.
            double earthShare = moon.getMass() / (earth.getMass() + moon.getMass());

            earth.addToVx(earthShare * tides.velocity.getX());
            earth.addToVy(earthShare * tides.velocity.getY());
            earth.addToVz(earthShare * tides.velocity.getZ());

            double moonShare = earth.getMass() / (earth.getMass() + moon.getMass());

            moon.subtractVx(moonShare * tides.velocity.getX());
            moon.subtractVy(moonShare * tides.velocity.getY());
            moon.subtractVz(moonShare * tides.velocity.getZ());
         }

         // Applies all the offsets gathered above over the full step.
         for (Node bp1 = bi.start(cp); bp1 != null; bp1 = bi.advance()) {
            this.advanceBody(bp1, collisionTime);
         }
      }

      if (this.suspended) return;

      if (this.relativistic && !this.rootGroup) {
         this.addPivotRelativity(this.group, this.pivot, this.stepSize);
      }

      if (this.relativistic && this.rootGroup) {
         this.addRootRelativity(this.group, this.stepSize);
      }

      // Rebuilt because the kicks above changed member velocities.
      this.group.recomputeCentroid();

      if (this.suspended) return;
      // Second half: Yoshida step, subgroup drift, leaf drift or collision step, then the centroid
      // move, mirroring the first half.
      this.yoshida.step(this.group, halfStep);
      this.drift(this.group, halfStep);

      if (this.modeZero) {
         driftBodies(this.group, halfStep);
      } else {
         this.pivot = stepGroup(this.group, this.pivot, halfStep);
      }

      this.group.addToX(this.group.getVx() * halfStep);
      this.group.addToY(this.group.getVy() * halfStep);
      this.group.addToZ(this.group.getVz() * halfStep);

      // The mid-step phase, from which the second child pass starts.
      double previousPhase = this.phase;

      this.phase += (this.backward ? -halfStep : halfStep);

      if (mergeCompleted) {
         if (this.suspended) return;
         // Reverses the subgroup drift just applied, as in the first half.
         this.moveGroup(this.group, -halfStep);

         // Normalize group.

         if (this.suspended) return;
         normalizeGroup(this.group);

         // Update children.

         if (this.suspended) return;
         this.evolveChildren(this.group, halfStep, halfTime, previousPhase, this.backward, false);

         if (this.modeOne) {
            this.group.partitionByThreshold(0.5D * this.softening);
            this.pivot = findPivot(this.group);
         }
      }

      if (this.suspended) return;
      // The group leaves the step flat, which meets the precondition asserted at the start of the
      // next step.
      this.group.flatten();
   }

   /**
    * Copies the settings into every helper and passes them on to existing children; children
    * spawned later are configured in spawnChild. Only fixedColliderB checks collisions, and only
    * when modeSwitch is not 0. A modeSwitch other than 0, 1 or 2 leaves all three mode flags
    * false.
    */
   public final void configure(Integrator settings) {
      this.settings = settings;

      boolean encounterFlag = (settings.modeSwitch != 0);

      // softening serves both as the mass threshold for heavy bodies (half of it) and as each
      // helper's mu threshold.
      this.softening = settings.massThreshold * 6.6725985E-11D;

      this.rootForces = settings.forcesFlag;
      this.relativistic = settings.relativisticFlag;
      this.radiationPressure = settings.radiationFlag;

      boolean interleavedFlag = settings.interleavedFlag;
      double scale = settings.scale;

      this.mergerSmall.configure(interleavedFlag, scale * 0.039788735772973836D, this.softening);
      this.mergerMid.configure(interleavedFlag, scale * 0.15915494309189535D, this.softening);
      this.mergerLarge.configure(interleavedFlag, scale * 6.216989964527162E-4D, this.softening);

      this.collisionRecord.firstFlag = settings.firstFlag;
      this.collisionRecord.secondFlag = settings.secondFlag;
      this.collisionRecord.thirdFlag = settings.thirdFlag;

      this.modeZero = (settings.modeSwitch == 0);
      this.modeOne = (settings.modeSwitch == 1);
      this.modeTwo = (settings.modeSwitch == 2);
      this.interleaved = settings.interleavedMode;

      this.exactCollider.muThreshold = this.softening;
      this.exactCollider.radiationPressure = this.radiationPressure;
      this.exactCollider.checkCollisions = false;

      this.fixedColliderA.muThreshold = this.softening;
      this.fixedColliderA.radiationPressure = this.radiationPressure;
      this.fixedColliderA.checkCollisions = false;

      this.fixedColliderB.muThreshold = this.softening;
      this.fixedColliderB.radiationPressure = this.radiationPressure;
      this.fixedColliderB.checkCollisions = encounterFlag;

      this.drifter.setMuThreshold(this.softening);
      this.drifter.setRadiationPressure(this.radiationPressure);

      this.splitModel.setSoftening(this.softening);
      this.splitModel.setRadiationPressure(this.radiationPressure);

      this.yoshida.setMuThreshold(this.softening);
      this.yoshida.setRadiationPressure(this.radiationPressure);

      this.relativity.setMuLimit(this.softening);

      // Existing children are reconfigured so that they pick up the new settings.
      for (int index = this.bigChildren.size(); --index >= 0; ) {
         GroupEvolver pe = (GroupEvolver) this.bigChildren.get(index);

         pe.configure(settings);
      }

      for (int index = this.smallChildren.size(); --index >= 0; ) {
         GroupEvolver pe = (GroupEvolver) this.smallChildren.get(index);

         pe.configure(settings);
      }
   }

   /**
    * Returns null for an empty group, the only entry for a group of one, and the heavier of two
    * (the first on a tie). Otherwise it returns the first entry holding at least 8/9 of the mass.
    * Example: 9, 0.5, 0.5 returns the first entry; 5, 4, 1 returns null.
    */
   public static Node findPivot(CompositeBody cp) {
      int groupSize;

      if ((groupSize = cp.size) < 2) {
         if (groupSize == 1) {
            return cp.head.child;
         }

         return null;
      }

      if (groupSize == 2) {
         Node bp1;
         Node bp2;

         bp1 = cp.head.child;
         bp2 = cp.tail;

         if (bp1.mass >= bp2.mass) {
            return bp1;
         }

         return bp2;
      }

      double leadBound;
      double mass;

      // A pivot must hold at least eight ninths of the group mass.

      leadBound = (mass = cp.mass) * 0.8888888888888888D;
      // mass now holds the 1/9 left over. Once the entries passed exceed it, no later entry can
      // reach the bound, so the search ends.
      mass -= leadBound;

      for (Node bp1 = cp.head.child; bp1 != null; bp1 = bp1.child) {
         double value;

         if ((value = bp1.mass) >= leadBound) {
            return bp1;
         } else if ((mass -= value) < 0.0D) {
            return null;
         }
      }

      return null;
   }

   /**
    * resume runs before step, so that a flag left by an earlier suspend does not end this step at
    * once.
    */
   public final void evolveGroup(CompositeBody cp, double timeStep, double time, double phase, boolean backward) {
      this.group = cp;
      this.setStep(timeStep, time, phase, backward);
      this.resume();
      this.step();
   }

   /**
    * Makes this evolver the root of its tree and configures it with the settings.
    */
   public final void attach(Integrator settings) {
      // Set before configure; spawnChild copies this flag into every child created later.
      this.rootGroup = true;
      this.configure(settings);
   }

   /**
    * Sets the size of the following steps.
    */
   public final void setStepSize(double stepSize) {
      this.stepSize = stepSize;
   }

   public final double stepSize() {
      return this.stepSize;
   }

   /**
    * Advances cp by one stepSize from time; time and timeStep are equal at the root.
    */
   public final void step(CompositeBody cp, double time, boolean backward) {
      this.evolveGroup(cp, this.stepSize, this.stepSize, time, backward);
   }

   /**
    * Flags the whole subtree, children first, and stops this evolver's drifter, split model and
    * Yoshida calculator.
    */
   public final void suspend() {
      for (int index = this.bigChildren.size(); --index >= 0; ) {
         GroupEvolver pe = (GroupEvolver) this.bigChildren.get(index);

         pe.suspend();
      }

      for (int index = this.smallChildren.size(); --index >= 0; ) {
         GroupEvolver pe = (GroupEvolver) this.smallChildren.get(index);

         pe.suspend();
      }

      this.suspended = true;

      this.drifter.stop();
      this.splitModel.stopped = true;
      this.yoshida.stop();
   }

   @Override
   public final void stop() {
      for (int index = this.bigChildren.size(); --index >= 0; ) {
         GroupEvolver pe = (GroupEvolver) this.bigChildren.get(index);

         pe.stop();
      }

      for (int index = this.smallChildren.size(); --index >= 0; ) {
         GroupEvolver pe = (GroupEvolver) this.smallChildren.get(index);

         pe.stop();
      }

      super.stop();

      this.drifter.reset();
      this.splitModel.clear();
      this.yoshida.gravityModel.clear();
   }

   /**
    * Clears the flag throughout the subtree; the helpers stopped by suspend are not touched here.
    */
   private void resume() {
      for (int index = this.bigChildren.size(); --index >= 0; ) {
         GroupEvolver pe = (GroupEvolver) this.bigChildren.get(index);

         pe.resume();
      }

      for (int index = this.smallChildren.size(); --index >= 0; ) {
         GroupEvolver pe = (GroupEvolver) this.smallChildren.get(index);

         pe.resume();
      }

      this.suspended = false;
   }

   private void setStep(double timeStep, double time, double phase, boolean backward) {
      this.stepSize = timeStep;
      this.time = time;
      this.phase = phase;
      this.backward = backward;
   }

   /**
    * Flattens each subgroup and stops at the first leaf, which relies on subgroups coming first.
    */
   private static void normalizeGroup(CompositeBody cp) {
      assert cp.groupsFirst() : cp;

      Node bp1 = cp.head.child;

      while (bp1 != null) {
         if (!bp1.active) {
            break;
         }

         ((CompositeBody) bp1).flatten();

         bp1 = bp1.child;
      }
   }

   /**
    * Reports whether mergerLarge merged anything in any subgroup. Subgroups must be flat on entry.
    */
   private boolean mergePairs(CompositeBody cp, double time) {
      assert cp.groupsFirst() : cp;
      assert !cp.hasNestedSubgroup() : cp;

      boolean action = false;

      Node bp1 = cp.head.child;

      for (; bp1 != null; bp1 = bp1.child) {
         if (!bp1.active) {
            break;
         }

         if (this.mergerLarge.merge((CompositeBody) bp1, time)) {
            action = true;
         }
      }

      return action;
   }

   /**
    * Clears accel for every node the iterator visits.
    */
   private void clearAccel(CompositeBody cp) {
      for (Node bp = this.nodeIterator.start(cp); bp != null; bp = this.nodeIterator.advance()) {
         bp.accel.clear();
      }
   }

   /**
    * Shifts each subgroup, with all its descendants, by its own velocity times phaseChange.
    */
   private void moveGroup(CompositeBody cp, double phaseChange) {
      assert cp.groupsFirst() : cp;

      Node bp = cp.head.child;

      for (; bp != null; bp = bp.child) {
         if (!bp.active) {
            break;
         }

         CompositeBody cx = (CompositeBody) bp;

         double deltaX = cx.state.velocityX * phaseChange;
         double deltaY = cx.state.velocityY * phaseChange;
         double deltaZ = cx.state.velocityZ * phaseChange;

         this.propagateOffset(cx, deltaX, deltaY, deltaZ);
      }
   }

   /**
    * Applies one shift to a node and, if it is composite, to each descendant.
    */
   private void propagateOffset(Node bp, double deltaX, double deltaY, double deltaZ) {
      bp.addToX(deltaX);
      bp.addToY(deltaY);
      bp.addToZ(deltaZ);

      if (bp.active) {
         for (Node child = ((CompositeBody) bp).head.child; child != null; child = child.child) {
            this.propagateOffset(child, deltaX, deltaY, deltaZ);
         }
      }
   }

   /**
    * Moves each subgroup by velocity times phaseChange plus its accel position part and adds its
    * accel velocity part. Members get the same changes through applyStateDelta.
    */
   private void drift(CompositeBody cp, double phaseChange) {
      assert cp.groupsFirst() : cp;

      Node bp = cp.head.child;

      for (; bp != null; bp = bp.child) {
         if (!bp.active) {
            break;
         }

         CompositeBody cx = (CompositeBody) bp;

         PhaseVector sv = cx.accel;

         double deltaX = cx.state.velocityX * phaseChange + sv.positionX;
         double deltaY = cx.state.velocityY * phaseChange + sv.positionY;
         double deltaZ = cx.state.velocityZ * phaseChange + sv.positionZ;

         double deltaVx = sv.velocityX;
         double deltaVy = sv.velocityY;
         double deltaVz = sv.velocityZ;

         this.applyStateDelta(cx, deltaX, deltaY, deltaZ, deltaVx, deltaVy, deltaVz);
      }
   }

   /**
    * Adds one position and velocity change to a node and, if it is composite, to each descendant.
    */
   private void applyStateDelta(Node bp, double deltaX, double deltaY, double deltaZ, double deltaVx, double deltaVy, double deltaVz) {
      bp.addToX(deltaX);
      bp.addToY(deltaY);
      bp.addToZ(deltaZ);
      bp.addToVx(deltaVx);
      bp.addToVy(deltaVy);
      bp.addToVz(deltaVz);

      if (bp.active) {
         for (Node child = ((CompositeBody) bp).head.child; child != null; child = child.child) {
            this.applyStateDelta(child, deltaX, deltaY, deltaZ, deltaVx, deltaVy, deltaVz);
         }
      }
   }

   /**
    * Moves each top-level leaf through the fraction ratio of timeStep and uses up the matching
    * share of its accel corrections, so a later drift over the remaining time finishes the step.
    */
   private static void hermiteStep(CompositeBody cp, double timeStep, double ratio) {
      double ratio2 = ratio * ratio;

      double relTime = ratio * timeStep;
      double negTime = (1.0D - ratio) * timeStep;

      for (Node bp = firstFreeBody(cp); bp != null; bp = bp.child) {
         PhaseVector sv = bp.accel;

         double oX = ratio2 * sv.positionX;
         double oY = ratio2 * sv.positionY;
         double oZ = ratio2 * sv.positionZ;

         double vX = ratio * sv.velocityX;
         double vY = ratio * sv.velocityY;
         double vZ = ratio * sv.velocityZ;

         bp.addToX(relTime * bp.state.velocityX + oX);
         bp.addToY(relTime * bp.state.velocityY + oY);
         bp.addToZ(relTime * bp.state.velocityZ + oZ);

         bp.addToVx(vX);
         bp.addToVy(vY);
         bp.addToVz(vZ);

         // Example with ratio 0.5: the position correction P becomes 0.75·P − 0.25·timeStep·V, and
         // V becomes 0.5·V. The negTime term offsets the extra distance the raised velocity covers
         // later.
         sv.subtractPositionX(oX + negTime * vX);
         sv.subtractPositionY(oY + negTime * vY);
         sv.subtractPositionZ(oZ + negTime * vZ);

         sv.subtractVelocityX(vX);
         sv.subtractVelocityY(vY);
         sv.subtractVelocityZ(vZ);
      }
   }

   /**
    * Drifts only the leaves from the first free body onward; subgroups are moved by drift.
    */
   private static void driftBodies(CompositeBody cp, double phaseChange) {
      for (Node bp = firstFreeBody(cp); bp != null; bp = bp.child) {
         PhaseVector sv = bp.accel;

         bp.addToX(bp.state.velocityX * phaseChange + sv.positionX);
         bp.addToY(bp.state.velocityY * phaseChange + sv.positionY);
         bp.addToZ(bp.state.velocityZ * phaseChange + sv.positionZ);

         bp.addToVx(sv.velocityX);
         bp.addToVy(sv.velocityY);
         bp.addToVz(sv.velocityZ);
      }
   }

   /**
    * Advances the free leaves through timeStep collision by collision. Each pass detects the next
    * collision, moves to it with hermiteStep, resolves the pair and reconciles other bodies with
    * it, then continues with the remaining time. It returns when no collision is left, or early
    * when suspended, in which case the last drift is not done.
    */
   private Node stepGroup(CompositeBody cp, Node pivot, double timeStep) {
      AbstractCollider collider1 = this.exactCollider;
      AbstractCollider collider2 = this.fixedColliderA;
      NodeIterator bi = this.nodeIterator;

      Node bp = firstFreeBody(cp);

      // In modeTwo the record's threshold grows with the group size through groupCutoff.
      if (this.modeTwo) this.collisionRecord.threshold = groupCutoff(cp);
      boolean initial = true;

      while (!this.suspended) {
         boolean collisionFlag;

         // With interleaving on, only the first detection of a call is a full detect; later passes
         // use detectInterleaved.
         if (this.modeTwo && this.interleaved && !initial) {
            collisionFlag = this.collisionDetector.detectInterleaved(bp, timeStep);
         } else {
            collisionFlag = this.collisionDetector.detect(bp, timeStep);
            initial = false;
         }

         if (!collisionFlag) {
            // No collision remains within timeStep, so the rest of the step is a plain drift.
            driftBodies(cp, timeStep);
            return pivot;
         }

         if (this.suspended) return pivot;

         double collisionTime = this.collisionDetector.timeToCollision();
         LeafNode be1 = this.collisionDetector.firstBody();
         LeafNode be2 = this.collisionDetector.secondBody();

         assert collisionTime >= 0.0D;

         // Moves to the moment of collision and shortens the remaining time by the same amount.
         if (collisionTime > 0.0D) {
            hermiteStep(cp, timeStep, collisionTime / timeStep);
            timeStep -= collisionTime;
         }

         // ExactCollider handles pairs that do not involve the pivot, and fixedColliderA handles
         // pairs that do.
         if (!(be1 == pivot || be2 == pivot)) {
            collider1.collideWithFixed(be1, be2, timeStep);
         } else {
            collider2.collideWithFixed(be1, be2, timeStep);
         }

         // Every other body is paired with both colliding bodies, choosing the collider the same
         // way.
         if (this.modeOne || !this.interleaved) {
            for (Node bp1 = bi.start(cp); bp1 != null; bp1 = bi.advance()) {
               if (bp1 == be1 || bp1 == be2) continue;

               if (bp1 == pivot || be1 == pivot) {
                  collider2.collideWithFixed(bp1, be1, timeStep);
               } else {
                  collider1.collideWithFixed(bp1, be1, timeStep);
               }
               if (bp1 == pivot || be2 == pivot) {
                  collider2.collideWithFixed(bp1, be2, timeStep);
               } else {
                  collider1.collideWithFixed(bp1, be2, timeStep);
               }
            }
         }

         // modeTwo keeps both bodies: the pair is recorded as a bounce, resolved, and the loop
         // looks for the next collision.
         if (this.modeTwo) {
            // Record merge or bounce for later processing.

            this.collisionRecord.bounce(be1, be2);

            if (be1 == pivot || be2 == pivot) {
               collider2.collide(be1, be2, timeStep);
            } else {
               collider1.collide(be1, be2, timeStep);
            }

            if (!this.interleaved) {
               for (Node bp1 = bi.start(cp); bp1 != null; bp1 = bi.advance()) {
                  if (bp1 == be1 || bp1 == be2) continue;

                  if (bp1 == pivot || be1 == pivot) {
                     collider2.collide(bp1, be1, timeStep);
                  } else {
                     collider1.collide(bp1, be1, timeStep);
                  }
                  if (bp1 == pivot || be2 == pivot) {
                     collider2.collide(bp1, be2, timeStep);
                  } else {
                     collider1.collide(bp1, be2, timeStep);
                  }
               }
            }

            continue;
         }

         // Reached only in modeOne, because modeZero never calls this method and modeTwo continues
         // above.
         assert this.modeOne;

         // Merges the pair into one leaf. The partition, the first free body and the pivot are
         // then rebuilt, because the masses changed.
         LeafNode be3 = this.collisionRecord.merge(be1, be2, cp);

         assert cp.groupsFirst() : cp;
         cp.partitionByThreshold(0.5D * this.softening);

         // Find the new pivot and first body after the merge.

         bp = firstFreeBody(cp);
         pivot = findPivot(cp);

         // Each remaining body is paired with the merged leaf.
         for (Node bp1 = bi.start(cp); bp1 != null; bp1 = bi.advance()) {
            if (bp1 == be3) continue;

            if (bp1 == pivot || be3 == pivot) {
               collider2.collide(bp1, be3, timeStep);
            } else {
               collider1.collide(bp1, be3, timeStep);
            }
         }
      }

      return pivot;
   }

   private void addVelocityDelta(Node bp, double deltaVx, double deltaVy, double deltaVz) {
      // Evolvers on their own threads kick the same pivot, so each body's kick is made whole.
      synchronized (bp) {
         bp.addToVx(deltaVx);
         bp.addToVy(deltaVy);
         bp.addToVz(deltaVz);
      }

      // Composite nodes pass the same kick to every descendant; each one is locked separately.
      if (bp.active) {
         for (Node child = ((CompositeBody) bp).head.child; child != null; child = child.child) {
            this.addVelocityDelta(child, deltaVx, deltaVy, deltaVz);
         }
      }
   }

   /**
    * Uses the pivot leaf, or for a composite pivot its own pivot, as the single source for the
    * pair interaction. The source's offset gathers every reaction and is applied once at the end.
    * Members of the pivot are skipped, and if the group has no pivot at all nothing is done.
    */
   private void addPivotRelativity(CompositeBody cp, Node pivot, double timeStep) {
      assert !this.rootGroup;

      Node bp2 = pivot;

      if (pivot != null && bp2.active) {
         bp2 = findPivot((CompositeBody) bp2);
      }

      if (bp2 == null) return;

      this.resetBody(bp2);

      NodeIterator bi = this.nodeIterator;

      for (Node bp1 = bi.start(cp); bp1 != null; bp1 = bi.advance()) {
         if (bi.getContainer() == pivot || bp1 == bp2) continue;

         this.resetBody(bp1);

         this.pairInteraction.applyInteraction(bp2, bp1);

         this.advanceBody(bp1, timeStep);
      }

      this.advanceBody(bp2, timeStep);

      // A member of a composite pivot changed velocity, so the pivot's centroid is rebuilt.
      if (pivot != bp2) ((CompositeBody) pivot).recomputeCentroid();
   }

   private void addRootRelativity(CompositeBody cp, double timeStep) {
      assert this.rootGroup;

      // Children spawned from the root also have rootGroup set but have a parent, so only the top
      // evolver runs this pass.
      if (this.parent == null) {
         this.relativity.advance(cp);

         for (Node bp = this.nodeIterator.start(cp); bp != null; bp = this.nodeIterator.advance()) {
            this.resetBody(bp);

            this.relativity.addRelativisticForces(bp);

            this.advanceBody(bp, timeStep);
         }
      }
   }

   /**
    * Returns the node just before the first leaf, the tail when there is no leaf, or null for an
    * empty group.
    */
   private static Node lastFreeBody(CompositeBody cp) {
      assert cp.groupsFirst() : cp;

      Node bp = cp.head.child;

      while (bp != null) {
         if (!bp.active) {
            return bp.parent;
         }

         bp = bp.child;
      }

      if (cp.size == 0) return null;

      return cp.tail;
   }

   /**
    * Returns the first leaf in the child list, or null if every entry is a subgroup.
    */
   private static Node firstFreeBody(CompositeBody cp) {
      assert cp.groupsFirst() : cp;

      Node bp = cp.head.child;

      while (bp != null) {
         if (!bp.active) {
            return bp;
         }

         bp = bp.child;
      }

      return null;
   }

   /**
    * Assigns an evolver to each subgroup, then runs two child steps of half timeStep each. forward
    * true walks the subgroups from the head; false walks back from the last one, so the second
    * call visits them in the opposite order.
    */
   private void evolveChildren(CompositeBody cp, double timeStep, double time, double phase, boolean backward, boolean forward) {
      // Evolvers are handed out by index and reused across calls. Subgroups that keplerPairStep
      // completes get no evolver.
      if (this.suspended) return;

      // Each child takes two steps of half the parent's halfStep, so both child passes together
      // cover the parent's step.
      double childStep = 0.5D * timeStep;
      double childTime = 0.5D * time;

      int parallel = 0;
      int serial = 0;

      assert cp.groupsFirst() : cp;

      Node bp = (forward) ? cp.head.child : lastFreeBody(cp);

      for (; bp != null; bp = (forward) ? bp.child : bp.parent) {
         if (!bp.active) break;

         CompositeBody cx = (CompositeBody) bp;

         assert !cx.hasSubgroup() : cx;

         boolean completed = false;

         // Two-body subgroups try the Kepler step first. With root forces on, pairs with an
         // oriented leaf skip it, as do pairs mergerLarge rejects.
         if (cx.size == 2) {
            Node be1;
            Node be2;

            be1 = cx.head.child;
            be2 = be1.child;

            boolean kepler = true;

            // The Kepler step is tried only when root forces are off or neither body holds an
            // oriented leaf, and mergerLarge accepts the pair.
            if (this.rootForces && (this.hasOrientedLeaf(be1) || this.hasOrientedLeaf(be2))) {
               kepler = false;
            } else if (!this.mergerLarge.canMerge(be1, be2, this.time)) {
               kepler = false;
            }

            if (kepler) {
               completed = this.keplerPairStep(cx, timeStep);
            }
         }

         if (!completed) {
            GroupEvolver pe;

            // Subgroups of 20 or more below the root get evolvers that run on their own threads;
            // all others run in this thread.
            if (cx.size >= 20 && !this.rootGroup) {
               if (parallel >= this.bigChildren.size()) {
                  this.bigChildren.add(this.spawnChild());
               }

               pe = (GroupEvolver) this.bigChildren.get(parallel);

               parallel += 1;
            } else {
               if (serial >= this.smallChildren.size()) {
                  this.smallChildren.add(this.spawnChild());
               }

               pe = (GroupEvolver) this.smallChildren.get(serial);

               serial += 1;
            }

            pe.group = cx;
            pe.setStep(childStep, childTime, phase, backward);
         }
      }

      // Perform two child steps for each parent step.

      for (int count = 0; count < 2; count += 1) {
         for (int index = 0; index < parallel; index += 1) {
            GroupEvolver pe = (GroupEvolver) this.bigChildren.get(index);

            // The first round starts at phase and the second one childStep further. Example: phase
            // 10, childStep 0.25, forward gives 10 and then 10.25.
            pe.phase = phase + ((backward) ? (-count * childStep) : (count * childStep));

            // Big children are started first, so they run while the small ones step here; both
            // must finish before the next round.
            pe.start();
         }

         for (int index = 0; index < serial; index += 1) {
            GroupEvolver pe = (GroupEvolver) this.smallChildren.get(index);

            pe.phase = phase + ((backward) ? (-count * childStep) : (count * childStep));

            pe.step();
         }

         for (int index = 0; index < parallel; index += 1) {
            GroupEvolver pe = (GroupEvolver) this.bigChildren.get(index);

            pe.awaitCompletion();
         }

         // Find collisions between child groups.

         if (this.modeTwo) {
            // After each round, modeTwo records near and approaching leaf pairs inside the
            // subgroups.
            this.collideBodies(cp);
         }
      }
   }

   /**
    * Returns false, so that a child evolver takes the pair, when the mass sum is not positive, the
    * orbit is not bound, or (outside modeZero) the pair comes within touching range. Otherwise it
    * skips whole orbital periods and leaves the remainder to fixedColliderB.
    */
   private boolean keplerPairStep(CompositeBody cp, double timeStep) {
      assert cp.size == 2;
      assert !cp.hasSubgroup();

      cp.recomputeCentroid();

      LeafNode leaf1 = (LeafNode) cp.head.child;
      LeafNode leaf2 = (LeafNode) leaf1.child;

      double mu;

      if (this.radiationPressure) {
         mu = leaf1.effectiveMass(leaf2);
      } else {
         mu = leaf1.mass + leaf2.mass;
      }

      if (mu <= 0.0D) {
         return false;
      }

      double cX = leaf2.state.positionX - leaf1.state.positionX;
      double cY = leaf2.state.positionY - leaf1.state.positionY;
      double cZ = leaf2.state.positionZ - leaf1.state.positionZ;

      double c = Math.sqrt(cX * cX + cY * cY + cZ * cZ);

      double relativeVelocityX = leaf2.state.velocityX - leaf1.state.velocityX;
      double relativeVelocityY = leaf2.state.velocityY - leaf1.state.velocityY;
      double relativeVelocityZ = leaf2.state.velocityZ - leaf1.state.velocityZ;

      double Vg2 = relativeVelocityX * relativeVelocityX + relativeVelocityY * relativeVelocityY + relativeVelocityZ * relativeVelocityZ;

      // Negative only for a bound orbit. Example: mu 1, c 1, speed² 1 gives E = −1.
      double E = c * Vg2 - (mu + mu);

      // Check for a parabolic or hyperbolic orbit.

      if (E >= 0.0D) {
         return false;
      }

      // In that example SemimajorAxis is −1 and Period is 1·2π·√1 = 2π.
      double SemimajorAxis = c / E;
      double Period = mu * 6.283185307179586D * Math.sqrt(-SemimajorAxis * SemimajorAxis * SemimajorAxis);

      // Reduce the timestep by number of integral periods.

      double ratio = timeStep / Period;

      // Example: a timeStep of 2.5 periods gives quotient 2 and remainder 0.5.
      long quotient = (long) ratio;

      double remainder = ratio - quotient;

      // Find specific angular momentum.

      double Hx = cY * relativeVelocityZ - cZ * relativeVelocityY;
      double Hy = cZ * relativeVelocityX - cX * relativeVelocityZ;
      double Hz = cX * relativeVelocityY - cY * relativeVelocityX;

      double H2 = Hx * Hx + Hy * Hy + Hz * Hz;

      if (!this.modeZero) {
         // Find semilatus rectum.

         double p = -mu * SemimajorAxis;

         // Find eccentricity.

         double qV = (1.0D - H2 / (mu * p));

         // Rounding can make qV slightly negative for a near-circular orbit, so it is clamped at
         // 0.
         if (qV < 0.0D) {
            qV = 0.0D;
         }

         double e = Math.sqrt(qV);

         // p, from -μ·SemimajorAxis, is the axis, so p·(1-e) is the closest approach of the
         // relative orbit. A pair that comes within the sum of the two radii is left to a child
         // evolver.
         if (p * (1.0D - e) <= leaf1.radius + leaf2.radius) {
            return false;
         }
      }

      // Only this path turns the orbit by the relativistic precession. In both cases whole periods
      // are skipped and the remainder goes to the collider.
      if (this.relativistic) {
         double SectorialVelocity = Math.sqrt(H2);
         double RadialVelocity = cX * relativeVelocityX + cY * relativeVelocityY + cZ * relativeVelocityZ;

         // Find semilatus rectum.

         double p = -mu * SemimajorAxis;

         // Find eccentricity.

         double qV = (1.0D - H2 / (mu * p));

         if (qV < 0.0D) {
            qV = 0.0D;
         }

         double e = Math.sqrt(qV);

         // Find eccentric anomaly.

         double E0;

         if (e == 0.0D) {
            E0 = 0.0D;
         } else {
            // A circular orbit has no defined starting angle, so 0 is used instead.
            E0 = Trig.atan2(SectorialVelocity * RadialVelocity, H2 - mu * c);
         }

         E0 = KeplerAnomaly.eccentricFromTrue(E0, e);
         E0 = KeplerAnomaly.clampedResidual(E0, e);

         // Goes back by the fraction of a turn left over. Below −π the integral is taken over the
         // wrapped range and subtracted from the full-period value.
         double target = E0 - remainder * 6.283185307179586D;

         double height = EllipticIntegrals.normalizationFactor(mu, p, e);

         double result = quotient * height;

         if (target >= -Math.PI) {
            result += this.ellipticIntegrals.integrate(mu, p, e, target, E0);
         } else {
            result += (height - this.ellipticIntegrals.integrate(mu, p, e, E0, target + 6.283185307179586D));
         }

         // Compute positional terms.

         double a, b;

         // result is the angle to turn the relative orbit by. Below 1e-8 the small-angle forms cos
         // ≈ 1 and sin ≈ x are used.
         if (result > 1.0E-8D) {
            a = Trig.cos(result);
            b = Trig.sin(result) / SectorialVelocity;
         } else {
            a = 1.0D;
            b = result / SectorialVelocity;
         }

         // Find updated position vector.

         double cNewX = cX * a + (Hy * cZ - Hz * cY) * b;
         double cNewY = cY * a + (Hz * cX - Hx * cZ) * b;
         double cNewZ = cZ * a + (Hx * cY - Hy * cX) * b;

         // Find updated velocity vector.

         double relativeNewVelocityX = relativeVelocityX * a + (Hy * relativeVelocityZ - Hz * relativeVelocityY) * b;
         double relativeNewVelocityY = relativeVelocityY * a + (Hz * relativeVelocityX - Hx * relativeVelocityZ) * b;
         double relativeNewVelocityZ = relativeVelocityZ * a + (Hx * relativeVelocityY - Hy * relativeVelocityX) * b;

         double totalMass = leaf1.mass + leaf2.mass;
         double invmass = 1.0D / totalMass;
         double scale;

         // Update the body positions.

         scale = leaf2.mass * invmass;

         // Places each leaf about the centroid by the other leaf's mass fraction, so the centroid
         // stays where it is.
         leaf1.setX(cp.state.positionX - scale * cNewX);
         leaf1.setY(cp.state.positionY - scale * cNewY);
         leaf1.setZ(cp.state.positionZ - scale * cNewZ);

         scale = leaf1.mass * invmass;

         leaf2.setX(cp.state.positionX + scale * cNewX);
         leaf2.setY(cp.state.positionY + scale * cNewY);
         leaf2.setZ(cp.state.positionZ + scale * cNewZ);

         // Update the body velocities.

         scale = leaf2.mass * invmass;

         leaf1.setVx(cp.state.velocityX - scale * relativeNewVelocityX);
         leaf1.setVy(cp.state.velocityY - scale * relativeNewVelocityY);
         leaf1.setVz(cp.state.velocityZ - scale * relativeNewVelocityZ);

         scale = leaf1.mass * invmass;

         leaf2.setVx(cp.state.velocityX + scale * relativeNewVelocityX);
         leaf2.setVy(cp.state.velocityY + scale * relativeNewVelocityY);
         leaf2.setVz(cp.state.velocityZ + scale * relativeNewVelocityZ);
      }

      // The skipped whole periods only carry the pair along the centroid velocity.
      leaf1.addToX(cp.state.velocityX * quotient * Period);
      leaf1.addToY(cp.state.velocityY * quotient * Period);
      leaf1.addToZ(cp.state.velocityZ * quotient * Period);

      leaf2.addToX(cp.state.velocityX * quotient * Period);
      leaf2.addToY(cp.state.velocityY * quotient * Period);
      leaf2.addToZ(cp.state.velocityZ * quotient * Period);

      // The remaining fraction of a period is resolved as a two-body pair.
      this.fixedColliderB.resolveBodies(leaf1, leaf2, remainder * Period);

      cp.recomputeCentroid();

      return true;
   }

   /**
    * The child shares this evolver's RelativitySolarSystem instance, but every other helper is
    * new. configure must have been run on this evolver first, because settings is read here.
    */
   private GroupEvolver spawnChild() {
      GroupEvolver child = new GroupEvolver();

      child.parent = this;

      child.rootGroup = this.rootGroup;

      child.relativity = this.relativity;

      child.configure(this.settings);

      return child;
   }

   /**
    * Grows with group size. Example: 50 bodies give 0.1.
    */
   private static double groupCutoff(CompositeBody cp) {
      return 0.002D * cp.size;
   }

   /**
    * Walks leaves until it reaches cp's first free body, and pairs each one with the leaves from
    * the outer position onward. Pairs that are near and approaching are recorded as bounces.
    */
   private void collideBodies(CompositeBody cp) {
      NodeIterator bi = this.nodeIterator;
      NodeIterator bi2 = this.nodeIterator2;

      Node bp2 = firstFreeBody(cp);

      for (Node bp1 = bi.start(cp); bp1 != bp2; bp1 = bi.advance()) {
         if (bp1.active) {
            continue;
         }

         LeafNode be1 = (LeafNode) bp1;

         for (Node bp3 = bi2.startFrom(bi); bp3 != null; bp3 = bi2.advance()) {
            if (bp3.active) {
               continue;
            }

            LeafNode be2 = (LeafNode) bp3;

            if (be1.isNear(be2) && be1.isApproaching(be2)) {
               this.collisionRecord.bounce(be1, be2);
            }
         }
      }
   }

   /**
    * True if the node is a leaf with an orientation or a composite with such a leaf anywhere below
    * it.
    */
   private boolean hasOrientedLeaf(Node bp) {
      if (bp.active) {
         for (Node child = ((CompositeBody) bp).head.child; child != null; child = child.child) {
            if (this.hasOrientedLeaf(child)) {
               return true;
            }
         }

         return false;
      }

      if (((LeafNode) bp).orientation != null) {
         return true;
      }

      return false;
   }

   /**
    * Clears the offsets of the node and of every descendant.
    */
   private void resetBody(Node bp) {
      bp.clearOffset();

      if (bp.active) {
         for (Node child = ((CompositeBody) bp).head.child; child != null; child = child.child) {
            this.resetBody(child);
         }
      }
   }

   /**
    * Applies the node's offset to its velocity over stepSize; each child copies the parent's
    * offset before its own offset is applied.
    */
   private void advanceBody(Node bp, double stepSize) {
      bp.addOffsetToVelocity(stepSize);

      if (bp.active) {
         for (Node child = ((CompositeBody) bp).head.child; child != null; child = child.child) {
            child.copyOffsetFrom(bp);
            this.advanceBody(child, stepSize);
         }
      }
   }

   /**
    * Null only for the top evolver. Children read the parent's pivot and phase during their kicks.
    */
   private GroupEvolver parent;

   boolean rootGroup;

   private Integrator settings;

   private CompositeBody group;

   /**
    * Set by findPivot or stepGroup, and read by child evolvers through parent.pivot.
    */
   private Node pivot;

   private double stepSize;
   private double time;
   /**
    * The current time of the group, moved by halfStep in the direction given by backward.
    */
   private double phase;
   private boolean backward;

   /**
    * Set from the mass threshold in configure; entries above half this value count as heavy.
    */
   private double softening;

   private boolean rootForces;
   private boolean relativistic;
   private boolean radiationPressure;

   /**
    * Named-body slots that the root-force block reads; they are refreshed on each step at a root
    * group.
    */
   private BodyGroup bodyGroup = new BodyGroup();

   private ClusterMerger mergerSmall = new ClusterMerger();
   private ClusterMerger mergerMid = new ClusterMerger();
   private ClusterMerger mergerLarge = new ClusterMerger();

   private CollisionDetector collisionDetector = new SweepDetector();
   private CollisionRecord collisionRecord = new CollisionRecord();

   private boolean modeZero;
   private boolean modeOne;
   private boolean modeTwo;

   private boolean interleaved;

   private AbstractCollider exactCollider = new ExactCollider();
   private AbstractCollider fixedColliderA = new FixedCollider();
   private AbstractCollider fixedColliderB = new FixedCollider();

   private DrifterModel drifter = new YoshidaDrifter((byte) 0);
   private SplitModel splitModel = new SplitModel();
   private YoshidaCalculator yoshida = new YoshidaCalculator();
   private OblatenessCalculator oblateness = new OblatenessCalculator();
   private RadiationForces radiationForces = new RadiationForces();

   private PairInteraction pairInteraction = new RelativisticInteraction();
   private RelativitySolarSystem relativity = new RelativitySolarSystem();

   private EllipticIntegrals ellipticIntegrals = new EllipticIntegrals();

   private LunarSystem lunar = new LunarSystem();
   private TidalInteraction tidal = new TidalInteraction();

   /**
    * Shared by several methods of this evolver, so those methods must not be nested in a way that
    * reuses the same iterator.
    */
   private NodeIterator nodeIterator = new NodeIterator();
   private NodeIterator nodeIterator2 = new NodeIterator();

   /**
    * Evolvers of large subgroups, run with start and awaitCompletion; smallChildren are stepped in
    * the calling thread.
    */
   private ArrayList bigChildren = new ArrayList();
   private ArrayList smallChildren = new ArrayList();

   /**
    * volatile, so a suspend from another thread is seen by a running step, which checks it between
    * stages.
    */
   private volatile boolean suspended = false;
}
