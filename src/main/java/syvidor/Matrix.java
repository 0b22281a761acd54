package syvidor;

/**
 * A read-only 3 x 3 matrix. The elements are read row by row:
 * a b c in the first row, d e f in the second and g h i in the third.
 */
public interface Matrix {
    double a();
    double b();
    double c();
    double d();
    double e();
    double f();
    double g();
    double h();
    double i();
}
