package com.lp.systemshare;

/**
 * The Class R.
 */
public final class R {

	/**
	 * Instantiates a new r.
	 */
	private R() {

	}

	/**
	 * The Class string.
	 */
	public static final class string {

		/**
		 * Instantiates a new string.
		 */
		private string() {

		}

		/**
		 * The Constant app_name.
		 */
		public static final int app_name = 0x7f090000;
	}

}
