/*
 * Builds fixed rotation, shape and gravity-field models for eleven solar-system bodies chosen by
 * integer id, and returns null for any other id. Each branch of bodyForId pairs a pole model with
 * a prime-meridian model. It adds one or more GravityHarmonics range segments and a two-radius
 * BodyDescription, then wraps them all in a PoleOrientation. The meridian's starting angle comes
 * from normalizedAngleAtJ2000 and is converted to radians. Earth goes through bodyWithPrecession
 * and buildEarth, and the Moon through buildMoon, so a caller can supply its own spin-axis model
 * while the built-in shape and harmonics stay the same. Nothing is cached: every call constructs
 * new objects from constants.
 */
package syvidor;

/**
 * A collection of simple models for celestial bodies.
 */
public final class BodyModels {
	/** Degrees to radians. */
	private static final double DTOR = 0.017453292519943295;

	/**
	 * Private constructor to stop initialization.
	 */
	private BodyModels() {
	}

	/**
	 * Return the model of a celestial body.
	 * @param naif integer identifier for the body (Earth = 399, Moon = 301, etc.)
	 * @return simple model of the celestial body, or null if no one has built a model for that body.
	 */
	public static PoleOrientation bodyForId(int naif) {
		// Ids above 999 are rejected before the switch, while negative or unlisted ids reach the
		// default branch, so either way the result is null.
		if(naif > 999) {
			return null;
		}
		switch(naif) {
		case  10: {
			// Sun
			SimpleRotation pole = new SimpleRotation(4.993910588731375, 1.1147417932487782, 0.0, 0.0,
					Double.POSITIVE_INFINITY);
			// Every branch builds its meridian this way: the epoch angle in degrees is reduced by
			// normalizedAngleAtJ2000 and converted with DTOR, and the second argument is the daily
			// rate in radians per second, e.g. 14.1844 × DTOR ÷ 86400 ≈ 2.8653e-6.
			UniformRotation meridian = new UniformRotation(normalizedAngleAtJ2000(84.176, 14.1844) * DTOR,
					2.8653296576375425e-06);
			// Zonal arrays are indexed by degree, so entries 0 and 1 stay zero and the only
			// nonzero entry here is degree 2; the empty tesseral tables add no cosine or sine
			// terms, and the segment runs from 0 to positive infinity.
			GravityHarmonics harmonics = new GravityHarmonics(0.0, Double.POSITIVE_INFINITY,
					new double[] {0.0, 0.0, 2.110608853272684e-07}, new double[0][0], new double[0][0]);
			new GravityHarmonics(0.0, Double.POSITIVE_INFINITY,
					new double[] {0.0, 0.0, 2.1961391516529825e-07}, new double[0][0], new double[0][0]);
			BodyDescription ellipsoid = new BodyDescription(6.96E08, 6.96E08);
			return new PoleOrientation(ellipsoid, pole, meridian, Double.POSITIVE_INFINITY, harmonics);
		}
		case 199: {
			// Mercury
			SimpleRotation pole = new SimpleRotation(4.90454449504151, 1.0718817428075536, -1.8140416085321446e-13,
					-2.710001183477899e-14, 9.46728E10);
			UniformRotation meridian = new UniformRotation(normalizedAngleAtJ2000(329.5469, 6.1385025) * DTOR,
					1.2400124973021207e-06);
			// Mercury, Venus and Pluto pass empty coefficient arrays, so their single segment
			// holds no terms of any degree.
			GravityHarmonics harmonics = new GravityHarmonics(0.0, Double.POSITIVE_INFINITY,
					new double[0], new double[0][0], new double[0][0]);
			BodyDescription ellipsoid = new BodyDescription(2.4397E06, 2.4397E06);
			return new PoleOrientation(ellipsoid, pole, meridian, 1.8E08, harmonics);
		}
		case 299: {
			// Venus
			SimpleRotation pole = new SimpleRotation(4.760560067739733, 1.1721631256393916, 0.0, 0.0,
					Double.POSITIVE_INFINITY);
			// A negative daily rate gives a negative rate in radians per second; with W1 negative
			// the shift adds to W0: 160.2 + 1.4813688 × 10957.5 ≈ 16392.30, which reduces to about
			// 192.30 degrees.
			UniformRotation meridian = new UniformRotation(normalizedAngleAtJ2000(160.2, -1.4813688) * DTOR,
					-2.9924494208700665e-07);
			GravityHarmonics harmonics = new GravityHarmonics(0.0, Double.POSITIVE_INFINITY,
					new double[0], new double[0][0], new double[0][0]);
			BodyDescription ellipsoid = new BodyDescription(6.0518E06, 6.0518E06);
			return new PoleOrientation(ellipsoid, pole, meridian, 1E09, harmonics);
		}
		case 301: {
			// Moon
			SimpleRotation pole = new SimpleRotation(4.712299968592838, 1.161328121643011, 1.714490544649283e-14,
					7.189799058206671e-14, 6.31152E07);
			// Only the pole and meridian are built here; buildMoon adds the shape and harmonics.
			return buildMoon(pole,
					new UniformRotation(normalizedAngleAtJ2000(38.3213, 13.17635815) * DTOR,
							2.6616994576329732e-06));
		}
		// Earth passes only its pole model, so the same path also serves callers of
		// bodyWithPrecession who supply a different precession model.
		case 399:
			// Earth
			return bodyWithPrecession(new SimpleRotation(0.0, 1.5707963267948966, -3.545123997161905e-12,
					-3.0805523657085508e-12, 7.8894E10));
		case 499: {
			// Mars
			SimpleRotation pole = new SimpleRotation(5.544586925943889, 0.9230435548559811, -5.867982154428676e-13,
					-3.3681443280368176e-13, 3.15576E10);
			// Worked angle: 176.63 − 350.89198226 × 10957.5 ≈ −3844722.27, Java's % keeps the sign
			// and gives about −282.27, and adding 360 leaves about 77.73 degrees.
			UniformRotation meridian = new UniformRotation(normalizedAngleAtJ2000(176.63, 350.89198226) * DTOR,
					7.088218066303858e-05);
			// Within the switch, only Mars has tesseral tables: row n of the cosine and sine
			// tables holds orders 0 through n, so rows grow from one entry to seven (degree 6),
			// while the zonal array reaches degree 10.
			GravityHarmonics harmonics = new GravityHarmonics(0.0, Double.POSITIVE_INFINITY,
					new double[] {0.0, 0.0, 0.001956608644161255, 3.147495502044837e-05, -1.5386841580755e-05,
							5.726838132552375e-06, -4.855911997138415e-06, -4.104248699958376e-06,
							-5.956559226330613e-07, 1.253363975517135e-06, -3.33091886212627e-06},
					new double[][] {{0.0}, {0.0, 0.0}, {0.0, 5.059272195139364e-10, -5.463224794135697e-05},
							{0.0, 4.10909003224666e-06, -5.447251395885167e-06, 4.888056849863661e-06},
							{0.0, 3.999947537530113e-06, -2.129908841685001e-07, 3.85871119874461e-07,
									6.544820538570149e-09},
							{0.0, 4.142805937253578e-07, -6.955834817020413e-07, 1.094322223414943e-07,
									-3.613124209643927e-08, -1.095648196953601e-08},
							{0.0, 1.41813095998168e-06, 1.071930993033025e-07, 1.981403352450276e-08,
									3.817371692891542e-09, 1.337842123684313e-09, 6.435093524189051e-10}},
					new double[][] {{0.0}, {0.0, 0.0}, {0.0, -5.147009277292778e-11, 3.15870772436116e-05},
							{0.0, 2.719452675643503e-05, 2.85597047629075e-06, 3.566177891809616e-06},
							{0.0, 3.570249415447233e-06, -2.008184763796351e-06, -1.154592388506631e-08,
									-2.719922969620904e-07},
							{0.0, 1.8181305701086e-06, -1.886872260655691e-07, 8.9761746545067e-09,
									-2.633398394977253e-08, 9.306830494325348e-09},
							{0.0, -1.194714368923638e-06, 1.827658261048369e-07, 6.904474992092157e-09,
									9.9890416542593e-09, 1.309802225642035e-09, 1.914711941702754e-10}});
			BodyDescription ellipsoid = new BodyDescription(3.396E06, 3.3762E06);
			return new PoleOrientation(ellipsoid, pole, meridian, 1E09, harmonics);
		}
		case 599: {
			// Jupiter
			SimpleRotation pole = new SimpleRotation(4.6784701644349695, 1.1256553894213766, -3.5943464676373194e-14,
					1.3345373174963615e-14, 4.73364E11);
			UniformRotation meridian = new UniformRotation(normalizedAngleAtJ2000(284.95, 870.536) * DTOR,
					0.00017585323445765458);
			// Two segments split at 3E09 with identical coefficients; the inner upper bound equals
			// the outer lower bound, so the pair spans 0 to infinity with no gap between them.
			GravityHarmonics inner = new GravityHarmonics(0.0, 3E09,
					new double[] {0.0, 0.0, 0.01469562477069651, 0.0, -0.0005913138887463315, 0.0,
							2.077510523748891e-05},
					new double[0][0], new double[0][0]);
			GravityHarmonics outer = new GravityHarmonics(3E09, Double.POSITIVE_INFINITY,
					new double[] {0.0, 0.0, 0.01469562477069651, 0.0, -0.0005913138887463315, 0.0,
							2.077510523748891e-05},
					new double[0][0], new double[0][0]);
			BodyDescription ellipsoid = new BodyDescription(7.1492E07, 6.6854E07);
			return new PoleOrientation(ellipsoid, pole, meridian, 5.1E10, inner, outer);
		}
		case 699: {
			// Saturn
			SimpleRotation pole = new SimpleRotation(0.7084116900919784, 1.457995697238503, -1.9910212776572318e-13,
					-2.212245864063591e-14, 9.46728E10);
			UniformRotation meridian = new UniformRotation(normalizedAngleAtJ2000(38.9, 810.7939024) * DTOR,
					0.0001637849901848791);
			// Three segments meet at 1.75E08 and 4E09, with coefficients that differ slightly
			// between ranges; each array runs to degree 8, and odd-degree terms are nonzero only
			// in the inner and middle segments.
			GravityHarmonics inner = new GravityHarmonics(0.0, 1.75E08,
					new double[] {0.0, 0.0, 0.01629133249525738, 1.494723182852077e-06, -0.0009307138534779719, 0.0,
							8.943208329411604e-05, 0.0, -1.028848061843342e-05},
					new double[0][0], new double[0][0]);
			GravityHarmonics middle = new GravityHarmonics(1.75E08, 4E09,
					new double[] {0.0, 0.0, 0.01629054544344128, 1.150196016868669e-07, -0.0009351416449565978,
							-6.08222691924167e-08, 8.669267417716214e-05, 4.988317096231317e-07,
							-1.40804101065419e-05},
					new double[0][0], new double[0][0]);
			GravityHarmonics outer = new GravityHarmonics(4E09, Double.POSITIVE_INFINITY,
					new double[] {0.0, 0.0, 0.01629069817035304, 0.0, -0.0009343344679304898, 0.0,
							9.003499615846118e-05, 0.0, -1e-05},
					new double[0][0], new double[0][0]);
			new GravityHarmonics(4E09, Double.POSITIVE_INFINITY,
					new double[] {0.0, 0.0, 0.01629054544344128, 1.150196016868669e-07, -0.0009351416449565978,
							-6.08222691924167e-08, 8.669267417716214e-05},
					new double[0][0], new double[0][0]);
			BodyDescription ellipsoid = new BodyDescription(6.033E07, 5.4364E07);
			return new PoleOrientation(ellipsoid, pole, meridian, 6.2E10, inner, middle, outer);
		}
		case 799: {
			// Uranus
			SimpleRotation pole = new SimpleRotation(4.4909241515991285, -0.2648537139901395, 0.0, 0.0,
					Double.POSITIVE_INFINITY);
			UniformRotation meridian = new UniformRotation(normalizedAngleAtJ2000(203.81, -501.1600928) * DTOR,
					-0.00010123719558981861);
			// All three Uranus segments carry identical coefficients up to degree 4 and split at
			// 1.1E08 and 1E09.
			GravityHarmonics inner = new GravityHarmonics(0.0, 1.1E08,
					new double[] {0.0, 0.0, 0.003510685384697763, 0.0, -3.416639735448987e-05},
					new double[0][0], new double[0][0]);
			GravityHarmonics middle = new GravityHarmonics(1.1E08, 1E09,
					new double[] {0.0, 0.0, 0.003510685384697763, 0.0, -3.416639735448987e-05},
					new double[0][0], new double[0][0]);
			GravityHarmonics outer = new GravityHarmonics(1E09, Double.POSITIVE_INFINITY,
					new double[] {0.0, 0.0, 0.003510685384697763, 0.0, -3.416639735448987e-05},
					new double[0][0], new double[0][0]);
			BodyDescription ellipsoid = new BodyDescription(2.5559E07, 2.4973E07);
			return new PoleOrientation(ellipsoid, pole, meridian, 6.7E10, inner, middle, outer);
		}
		case 899: {
			// Neptune
			SimpleRotation pole = new SimpleRotation(5.224817648770225, 0.7585200929167356, 0.0, 0.0,
					Double.POSITIVE_INFINITY);
			UniformRotation meridian = new UniformRotation(normalizedAngleAtJ2000(253.18, 536.3128492) * DTOR,
					0.00010833825276958145);
			// Neptune's inner segment reaches degree 6, while the outer one, starting at 1E10,
			// stops at degree 4 with different values.
			GravityHarmonics inner = new GravityHarmonics(0.0, 1E10,
					new double[] {0.0, 0.0, 0.003537205332806841, 0.0, -3.648446828347759e-05, 0.0,
							5.600430561371963e-07},
					new double[0][0], new double[0][0]);
			GravityHarmonics outer = new GravityHarmonics(1E10, Double.POSITIVE_INFINITY,
					new double[] {0.0, 0.0, 0.003408428530717952, 0.0, -3.339891759006578e-05},
					new double[0][0], new double[0][0]);
			BodyDescription ellipsoid = new BodyDescription(2.4764E07, 2.4341E07);
			return new PoleOrientation(ellipsoid, pole, meridian, 1.2E11, inner, outer);
		}
		case 999: {
			// Pluto
			SimpleRotation pole = new SimpleRotation(2.3211657321048187, -0.10756464180041053, 0.0, 0.0,
					Double.POSITIVE_INFINITY);
			UniformRotation meridian = new UniformRotation(normalizedAngleAtJ2000(302.695, 56.3625225) * DTOR,
					1.1385550837435018e-05);
			GravityHarmonics harmonics = new GravityHarmonics(0.0, Double.POSITIVE_INFINITY,
					new double[0], new double[0][0], new double[0][0]);
			BodyDescription ellipsoid = new BodyDescription(1.181E06, 1.181E06);
			return new PoleOrientation(ellipsoid, pole, meridian, 6E09, harmonics);
		}
		default:
			return null;
		}
	}

	/**
	 * Return the Earth model using the given model for the precession of the spin axis.
	 */
	public static PoleOrientation bodyWithPrecession( RotationModel precession ) {
		
		// Earth's epoch angle is reduced in degrees and then converted; its rate, 360.9856235 ×
		// DTOR ÷ 86400, equals the 7.292115855543553e-05 passed below.
		double W0 = normalizedAngleAtJ2000( 190.147 ,   // W0
				  							 360.9856235) * DTOR ;  // W1
		// This offset is subtracted after the conversion, so it is in radians, and the result is
		// not reduced again.
		W0 -= 0.004109377723820648;

		// unused intermediate quantities
		double siderealDaysPer360Days = 3.1104E07 / 86164.09052803287;
		double rotationRatePerSolarSecond = 6.300388099189631 / 86400.0;
		double siderealRate = 6.283185307179586 / 86164.09052803287;
		double siderealRateCheck = 6.283185307179586 / 86164.09052803287;

    	// The caller's model is passed through unchanged as the spin-axis model, and only the
    	// meridian is fixed here.
    	return	buildEarth( precession,
				new UniformRotation( W0, 7.292115855543553e-05 )
			  );  
	} 

	/**
	 * Holds Earth's fixed shape and harmonics; the returned model uses the degree-5 zonal set
	 * built first, valid at all distances with no tesseral terms, together with the caller's
	 * rotation and meridian.
	 */
	private static PoleOrientation buildEarth(RotationModel rotation, UniformRotation primeMeridian ) {
		double[] zonals = {0.0, 0.0, 0.00108262545, -2.53241e-06, -1.619898e-06, -2.277345e-07};
		GravityHarmonics harmonics = new GravityHarmonics(0.0, Double.POSITIVE_INFINITY, zonals,
				new double[0][0], new double[0][0]);
		double[] zonalsRevised = {0.0, 0.0, 0.00108262539, -2.53241e-06, -1.619898e-06, -2.277345e-07};
		new GravityHarmonics(0.0, Double.POSITIVE_INFINITY, zonalsRevised, new double[0][0], new double[0][0]);
		double[] detailedZonals = {0.0, 0.0, 0.001082635854, -2.532435346e-06, -1.619331205e-06, -2.277161016e-07,
				5.396484906e-07, -3.513684422e-07, -2.025187152e-07};
		double[][] detailedCosines = {{0.0}, {0.0, 0.0}, {0.0, 3.50489036e-10, -1.574536043e-06},
				{0.0, -2.192798802e-06, -3.090160446e-07, -1.005588574e-07},
				{0.0, 5.087253036e-07, -7.841223074e-08, -5.921574319e-08, 3.98239574e-09}};
		double[][] detailedSines = {{0.0}, {0.0, 0.0}, {0.0, -1.635406077e-09, 9.038680729e-07},
				{0.0, -2.680118938e-07, 2.114023978e-07, -1.972013239e-07},
				{0.0, 4.494599352e-07, -1.481554569e-07, 1.201129183e-08, -6.52560581e-09}};
		new GravityHarmonics(0.0, Double.POSITIVE_INFINITY, detailedZonals, detailedCosines, detailedSines);
		double[] fullZonals = {0.0, 0.0, 0.001082636022984, -2.5324353457544e-06, -1.6193312050719e-06,
				-2.2771610163688e-07, 5.3964849049834e-07, -3.5136844210318e-07, -2.0251871520885e-07};
		double[][] fullCosines = {{0.0}, {0.0, 0.0}, {0.0, 2.4140000522221e-10, -1.5745360427672e-06},
				{0.0, -2.1927988018965e-06, -3.0901604455583e-07, -1.0055885741455e-07},
				{0.0, 5.0872530365024e-07, -7.8412230752366e-08, -5.9215743214072e-08, 3.9823957404129e-09},
				{0.0, 5.3716510187662e-08, -1.0559053538674e-07, 1.4926153867389e-08, 2.2979123502681e-09,
						-4.3047675045029e-10},
				{0.0, 5.9877976856303e-08, -6.0120988437373e-09, -1.1822664115915e-09, 3.2641389117891e-10,
						2.15577115139e-10, -2.2136925556741e-12},
				{0.0, -2.0514872797672e-07, -3.2844904836492e-08, -3.5285405191512e-09, 5.8511949148624e-10,
						-5.8184856030873e-13, 2.4907176820596e-11, -2.5590780149873e-14},
				{0.0, -1.6034587141379e-08, -6.5765423316743e-09, 1.9463581555399e-10, 3.1893580211856e-10,
						4.6151734306628e-12, 1.8393642697634e-12, -3.4297618184624e-13, 1.5803322891725e-13}};
		double[][] fullSines = {{0.0}, {0.0, 0.0}, {0.0, -1.5430999737844e-09, 9.0386807301869e-07},
				{0.0, -2.6801189379726e-07, 2.1140239785975e-07, -1.9720132389889e-07},
				{0.0, 4.4945993508117e-07, -1.4815545694714e-07, 1.2011291831397e-08, -6.5256058113396e-09},
				{0.0, 8.066346382853e-08, 5.2326723987632e-08, 7.1008771406986e-09, -3.8730050770804e-10,
						1.6482039468636e-09},
				{0.0, -2.1164664354382e-08, 4.6503948132217e-08, -1.8431336880625e-10, 1.7844913348882e-09,
						4.329181698954e-10, 5.5277122205966e-11},
				{0.0, -6.9369893525908e-08, -9.2823143885084e-09, 3.0611502382788e-09, 2.6361822157867e-10,
						-6.3972526639235e-12, -1.0534878629266e-11, -4.4759834144751e-13},
				{0.0, -4.019978159951e-08, -5.3813164055056e-09, 8.7235195047605e-10, -9.1177355887255e-11,
						-1.6125208346784e-11, -8.627743167415e-12, -3.8147656686685e-13, -1.5353381397148e-13}};
		new GravityHarmonics(0.0, Double.POSITIVE_INFINITY, fullZonals, fullCosines, fullSines);
		BodyDescription ellipsoid = new BodyDescription(6.3781363E06, 6.3567519E06);
		return new PoleOrientation(ellipsoid, rotation, primeMeridian, 1.5E09, harmonics);
	}

	/**
	 * Return the Moon model using the given pole and prime meridian models.
	 */
	public static PoleOrientation buildMoon(RotationModel rotation,
			PrimeMeridian primeMeridian) {
		// The Moon's zonal terms run from degree 2 through 6, and the triangular tables below hold
		// orders 0 through n in row n.
		double[] zonals = {0.0, 0.0, 0.0002032156846495257, 8.459702697459457e-06, -9.70441383657e-06,
				7.422160838405289e-07, -1.37675313509699e-05};
		double[][] cosines = {{0.0}, {0.0, 0.0}, {0.0, 0.0, 2.238290068045586e-05},
				{0.0, 2.848074119559286e-05, 4.84494206197706e-06, 1.675617813411457e-06},
				{0.0, -5.704869731973321e-06, -1.591227179297743e-06, -8.067888159677821e-08, -1.269215861221604e-07},
				{0.0, -8.662976930898356e-07, 7.119953796735333e-07, 1.539975042490452e-08, 2.144470431921845e-08,
						7.659615388400614e-09},
				{0.0, 1.202436360154592e-06, -5.470389732415685e-07, -6.8785612757292e-08, 1.291558040292516e-09,
						1.17376987844605e-09, -1.091339517888154e-09}};
		// Every degree-2 sine entry is zero, so at degree 2 only the cosine table contributes in
		// this set.
		double[][] sines = {{0.0}, {0.0, 0.0}, {0.0, 0.0, 0.0},
				{0.0, 5.891555155531864e-06, 1.68447439627839e-06, -2.474271437980576e-07},
				{0.0, 1.578920278924572e-06, -1.515391579673172e-06, -8.034926662743107e-07, 8.296425775407522e-08},
				{0.0, -3.527228939324382e-06, 1.710788667343038e-07, 2.873625761633434e-07, 5.26521107201468e-10,
						-6.782403547399533e-09},
				{0.0, -2.045350714125222e-06, -2.696683435357427e-07, -7.106374529591579e-08, -1.53616169666323e-08,
						-8.346507319514251e-09, 1.684421370263292e-09}};
		new GravityHarmonics(0.0, Double.POSITIVE_INFINITY, zonals, new double[0][0], new double[0][0]);
		// This zonal-plus-tesseral set is the one handed to the returned model.
		GravityHarmonics harmonics = new GravityHarmonics(0.0, Double.POSITIVE_INFINITY, zonals, cosines, sines);
		double[] altZonals = {0.0, 0.0, 0.000203214360135, 8.45964582042064e-06, -9.7043900244e-06,
				7.422191790175986e-07, -1.376754514306886e-05};
		double[][] altCosines = {{0.0}, {0.0, 0.0}, {0.0, 2.277956919447986e-10, 2.238084524575208e-05},
				{0.0, 2.8480784606e-05, 4.84048813009546e-06, 1.711651525e-06},
				{0.0, -5.704878287436473e-06, -1.591223410798715e-06, -8.067564440196299e-08, -1.269212124462921e-07},
				{0.0, -8.662862313316229e-07, 7.119952277625194e-07, 1.539917091293034e-08, 2.144470918377257e-08,
						7.659565944518208e-09},
				{0.0, 1.20242743328755e-06, -5.470392169116304e-07, -6.878514180772256e-08, 1.291675254129625e-09,
						1.173813441028316e-09, -1.091334945706977e-09}};
		double[][] altSines = {{0.0}, {0.0, 0.0}, {0.0, 1.334345035839262e-09, 0.0},
				{0.0, 5.89157280330167e-06, 1.66615421423967e-06, -2.47418044469069e-07},
				{0.0, 1.578910579482177e-06, -1.51539407583834e-06, -8.03491803444754e-07, 8.296282059018262e-08},
				{0.0, -3.527228724055411e-06, 1.710823198389196e-07, 2.873626517886046e-07, 5.265645868207915e-10,
						-6.782355959772855e-09},
				{0.0, -2.045352002314501e-06, -2.696686753517896e-07, -7.106385441651095e-08, -1.536164030759397e-08,
						-8.346493811900093e-09, 1.684413376399255e-09}};
		new GravityHarmonics(0.0, Double.POSITIVE_INFINITY, altZonals, new double[0][0], new double[0][0]);
		new GravityHarmonics(0.0, Double.POSITIVE_INFINITY, altZonals, altCosines, altSines);
		BodyDescription ellipsoid = new BodyDescription(1.738E06, 1.738E06);
		return new PoleOrientation(ellipsoid, rotation, primeMeridian, 1.5E09, harmonics);
	}

	// Angle in degrees, shifted back by 10957.5 days at rate W1 (degrees per day), reduced to [0, 360].
	private static double normalizedAngleAtJ2000( double W0 , double W1) {
		// Example with W0 = 10, W1 = 1: 10 − 10957.5 = −10947.5, and because Java's % keeps the
		// sign of the dividend the remainder is −147.5.
		double angle = (W0 - W1 * 10957.5) % 360.;
		// A negative remainder is lifted by one full turn, here to 212.5.
		if( angle < 0 ) {
			angle += 360.;
		}
		// The upper bound is inclusive because adding 360 to a tiny negative remainder can round
		// to exactly 360.0; NaN from non-finite inputs fails this check only when assertions are
		// enabled.
		assert 0. <= angle && angle <= 360. : angle;
		return angle;

	}
	
}
