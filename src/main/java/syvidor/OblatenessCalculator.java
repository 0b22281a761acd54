/*
 * Computes the acceleration that one body's zonal and, where its orientation segment provides
 * them, tesseral harmonic coefficients cause on another node, and applies it to both nodes.
 * findParticle finds the oriented leaf; addOblatenessForce turns the other node's position into
 * that leaf's frame, fills the Legendre tables by recurrence, sums the potential gradient in a
 * local frame, then scales and rotates it out. All tables, vectors and matrices are instance
 * fields reused on each call, so calls on one instance must not overlap.
 */
package syvidor;

public final class OblatenessCalculator
{
    /**
     * Tables indexed by degree, or degree then order, overwritten on each call; with 12 slots,
     * coefficient arrays may hold at most 12 entries. Entries above the diagonal of the 2-D tables
     * are never written and stay 0, which the recurrences read.
     */
    private double[] legendreP = new double[12];
    private double[] legendreDerivative = new double[12];
    private double[][] assocLegendre = new double[12][12];
    private double[][] assocLegendreDerivative = new double[12][12];
    private double[] cosTerms = new double[12];
    private double[] sinTerms = new double[12];
    private Vector3 accumulator = new Vector3();
    private Vector3 relativePosition = new Vector3();
    /**
     * Rebuilt each call from the direction to the other node; scratchRotation only receives the
     * rotation applied to relativePosition.
     */
    private Matrix3 rotation = new Matrix3();
    private Matrix3 scratchRotation = new Matrix3();

    @Override
    protected final void finalize() throws Throwable
    {
        super.finalize();
    }

    @Override
    public final String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("OblatenessCalculator");
        builder.append(", ZONAL=true");
        builder.append(", TESSERAL=true");
        return builder.toString();
    }

    /**
     * Finds a particle in the given body that causes oblateness.
     *
     * @return  The first particle found, or null if not found.
     */
    public final LeafNode findParticle(Node b)
    {
        LeafNode particle;

        // A node with active set is cast to CompositeBody and its children, linked through child
        // from head.child, are searched depth-first; the first oriented leaf wins, and a subtree
        // without one yields null.
        if (b.active)
        {
            for (b = ((CompositeBody)b).head.child;
                 b != null;
                 b = b.child)
            {
                if ((particle = findParticle(b)) != null)
                {
                    return particle;
                }
            }

            return null;
        }

        if ((particle = (LeafNode)b).orientation == null)
        {
            return null;
        }

        return particle;
    }

    /**
     * Adds the oblateness force between two bodies to the offsets of
     * both bodies.
     *
     * @param  time   time
     */
    public final void addOblatenessForce(Node a, Node b,
                                         double time)
    {
        assert (a != b);
        assert !(a.state.positionX == b.state.positionX && a.state.positionY == b.state.positionY &&
              a.state.positionZ == b.state.positionZ);
        accumulator.zero();

        LeafNode particle;
        // Only a is searched; b contributes just its position and mass. For a composite a the
        // field is centred on the found leaf, not on a.
        if ((particle = findParticle(a)) != null)
        {
            PoleOrientation orientation =
                particle.orientation;
            relativePosition.set
                (b.state.positionX - particle.state.positionX,
                 b.state.positionY - particle.state.positionY,
                 b.state.positionZ - particle.state.positionZ);
            double distance = Math.sqrt
                (relativePosition.lengthSquared());
            double inverse_distance = 1.0 / distance;

            // The segment picked by distance decides whether tesseral terms are added and whether
            // the position is turned by the pole rotation or the attitude.
            boolean oblate = orientation.segmentAt(distance).hasTesseral;

            /*
              Compute the rotation matrix from the direction of the other
              body in the particle's frame.
            */
            // workVector is the orientation's own field and is overwritten here as scratch space.
            Vector3 pole = orientation.workVector;
            pole.setFrom(relativePosition);
            pole.transform
                (orientation.getAttitude
                     (time, orientation.workMatrix));
            // workMatrix is transposed in place, and that change stays on the orientation.
            // It is multiplied into the rotation at the end of this block.
            orientation.workMatrix.transpose();
            // Elevation and azimuth of the direction: s1 and c1 belong to the elevation, s2 and c2
            // to the azimuth. For example pole (0, 3, 4) gives norm 5, r1 3, s1 0.8, c1 0.6, s2 1,
            // c2 0.
            double px = pole.x;
            double py = pole.y;
            double pz = pole.z;
            double norm = Math.sqrt(px * px + py * py + pz * pz);
            double r1 = Math.sqrt(px * px + py * py);
            double s1 = pz/norm;
            double c1 = r1/norm;
            double s2 = py/r1;
            double c2 = px/r1;
            // The columns are the unit direction to the other node, the horizontal unit vector
            // perpendicular to it, and their cross product.
            rotation.set(c1 * c2, -s2, -s1 * c2,
                     c1 * s2, c2, -s1 * s2,
                             s1, 0.0, c1);
            rotation.multiply(orientation.workMatrix);

            if (oblate)
            {
                relativePosition.transform
                    (orientation.getPoleRotation(time, scratchRotation));
            }
            else
            {
                relativePosition.transform
                    (orientation.getAttitude(time, scratchRotation));
            }

            // For example z at half the distance gives cos_theta 0.5 and sin_theta about 0.866;
            // the nonnegative root keeps theta in 0..pi.
            double cos_theta = relativePosition.z * inverse_distance;
            double sin_theta = Math.sqrt(1.0 - cos_theta * cos_theta);
            // The orientation must also be a CelestialBody. Degree n is weighted by radius_ratio
            // to the power n: rn and rm are multiplied once before each use, so degree 2 gets the
            // square.
            double radius_ratio = ((CelestialBody)orientation).ellipsoid.
                equatorialRadius * inverse_distance;
            double rn = radius_ratio;
            double[] zonalCoefficients = orientation.zonalCoefficients
                (distance);
            int size = zonalCoefficients.length;
            /*
              Compute the Legendre polynomials of the form P_n(cos_theta).
            */
            legendreP[0] = 1.0;
            legendreP[1] = cos_theta;
            for (int i = 2; i < size; i++)
            {
                legendreP[i] = ((2 * i - 1) * cos_theta *
                                legendreP[i - 1] -
                                (i - 1) * legendreP[i - 2]) / i;
            }
            /*
              Compute the first derivatives of the Legendre polynomials.
            */
            legendreDerivative[1] = 1.0;
            for (int i = 2; i < size; i++)
            {
                legendreDerivative[i] =
                    cos_theta * legendreDerivative[i - 1] +
                    i * legendreP[i - 1];
            }
            // Degrees 0 and 1 add nothing, nor do zero coefficients. Zonal terms do not depend on
            // longitude, so only the first and third components grow.
            for (int i = 2; i < zonalCoefficients.length; i++)
            {
                rn *= radius_ratio;
                double c = zonalCoefficients[i] * rn;

                /*
                  Accumulate the first derivative of the potential.
                */
                if (c != 0.0)
                {
                    double a1 = (i + 1) * legendreP[i];
                    double a2 = -sin_theta * legendreDerivative[i];
                    accumulator.add
                        (c * a1,
                         c * 0.0,
                         c * a2);
                }
            }
            // Tesseral terms divide by sin_theta, so they are skipped on the polar axis too. The
            // cosine and sine tables must have equal length.
            if (oblate && sin_theta != 0.0)
            {
                double rm = radius_ratio;
                double[][] m = orientation.cosineCoefficients
                    (distance);
                double[][] n = orientation.sineCoefficients
                    (distance);
                assert m.length == n.length;
                double inverse_distance_sin_theta =
                    (1.0 / sin_theta) * inverse_distance;
                // y and x over distance·sinθ, the sine and cosine of the longitude when the
                // applied rotation keeps lengths.
                double q = inverse_distance_sin_theta * relativePosition.y;
                double r = inverse_distance_sin_theta * relativePosition.x;
                /*
                  Compute the associated legendre polynomials of the
                  form P_l_m(cos_theta).
                */
                size = m.length;
                // Sectoral entries P_ll = (2l−1)·sinθ·P_{l−1,l−1} from P_11 = 1, so P_22 = 3·sinθ.
                assocLegendre[1][1] = 1.0;
                for (int l = 2; l < size; l++)
                {
                    assocLegendre[l][l] = (2 * l - 1) * sin_theta *
                        assocLegendre[l - 1][l - 1];
                }
                // At l = 2 this reads assocLegendre[0][1], never written and so 0; for i = l−1 it
                // reads an above-diagonal zero.
                for (int l = 2; l < size; l++)
                {
                    for (int i = 1; i < l; i++)
                    {
                        assocLegendre[l][i] = ((2 * l - 1) * cos_theta *
                                               assocLegendre[l - 1][i] -
                                               (l + i - 1) *
                                               assocLegendre[l - 2][i]) /
                            (l - i);
                    }
                }
                /*
                  Compute the derivatives of the associated legendre
                  polynomials.
                */
                for (int l = 2; l < size; l++)
                {
                    for (int i = 1; i <= l; i++)
                    {
                        assocLegendreDerivative[l][i] =
                            -l * cos_theta * assocLegendre[l][i] +
                            (l + i) * assocLegendre[l - 1][i];
                    }
                }

                size = m.length;
                // Both follow T_k = 2r·T_{k−1} − T_{k−2}: cosTerms holds sin(kλ), sinTerms
                // cos(kλ). With q = 1, r = 0, cosTerms[2] = 0 and sinTerms[2] = −1.
                double cos_multiples = r * 2.0;
                cosTerms[0] = 0.0;
                cosTerms[1] = q;
                sinTerms[0] = 1.0;
                sinTerms[1] = r;
                for (int l = 2; l < size; l++)
                {
                    cosTerms[l] = cos_multiples * cosTerms[l - 1] - cosTerms[l - 2];
                    sinTerms[l] = cos_multiples * sinTerms[l - 1] - sinTerms[l - 2];
                }

                /*
                  Accumulate the first derivative of the potential.
                */
                for (int l = 2; l < m.length; l++)
                {
                    double t = 0.0;
                    double u = 0.0;
                    double v = 0.0;

                    for (int i = 1; i <= l; i++)
                    {
                        assert
                            assocLegendre[l][i] != 0.0 &&
                            assocLegendreDerivative[l][i] != 0.0;
                        double d1 = m[l][i] * sinTerms[i] +
                            n[l][i] * cosTerms[i];
                        double d2 = -m[l][i] * cosTerms[i] +
                            n[l][i] * sinTerms[i];

                        t += -(l + 1) * sin_theta *
                            assocLegendre[l][i] * d1;
                        u += i * assocLegendre[l][i] * d2;
                        v += assocLegendreDerivative[l][i] * d1;
                    }

                    rm *= radius_ratio;
                    accumulator.add
                        (rm * t,
                         rm * u,
                         rm * v);
                }
            }
            // Negated and scaled by b's mass over squared distance, then rotated by the matrix
            // built above.
            accumulator.scale
                (-b.mass * inverse_distance * inverse_distance);
            accumulator.transform(rotation);
        }
        // b gets a's vector times −a.mass/b.mass: (1, 0, 0) with masses 2 and 4 gives a (1, 0, 0),
        // b (−0.5, 0, 0).
        if (!accumulator.isZero())
        {
            a.addOffset
                (accumulator.x,
                 accumulator.y,
                 accumulator.z);
            accumulator.scale(-a.mass / b.mass);
            b.addOffset
                (accumulator.x,
                 accumulator.y,
                 accumulator.z);
        }
    }
}
