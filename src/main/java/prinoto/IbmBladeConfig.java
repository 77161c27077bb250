package prinoto;

/**
 * Settings of the blade plugin.
 */
public class IbmBladeConfig {
	/**
	 * When true, setPowerSamplingPeriod accepts only the supported periods; when false, every
	 * requested period becomes 600 seconds.
	 */
	public static boolean EnforceAveragePeriodCheck = true;
}
