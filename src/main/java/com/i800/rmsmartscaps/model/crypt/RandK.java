package com.i800.rmsmartscaps.model.crypt;

/**
 * Generación de claves para encriptación
 * 
 */
public class RandK {
	private static final int SEED = 19385693;
	
	/**
	 * Generación determinista de bytes de clave a partir de una semilla fija
	 * @param size número de bytes a generar
	 * @return bytes generados
	 */
	public static byte[] k( int size ) {
		int n = SEED; 
		byte[] res = new byte [ size ];
		
		for ( int i = 0; i < size; ++i ) {
			n = 1103515245 * n + 12345;
			res[i] = (byte) ( ( n / 65536 ) % 255 );
		}
		
		return res;
	}
}
