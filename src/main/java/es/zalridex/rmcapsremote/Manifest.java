/*
 * Holds the string name of this package's C2D_MESSAGE permission for use in code.
 */
package es.zalridex.rmcapsremote;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE= "es.zalridex.rmcapsremote.permission.C2D_MESSAGE";
	}
}
