package device.scanner;

/**
 * The array order must follow the ResultType values, since those values index it.
 */
public class ScanConst {
	// Names of the ScannerService.ResultType values, indexed by value
	public static final String[] RESULT_TYPE = { "RESULT_USERMSG", "RESULT_KBDMSG",
			"RESULT_COPYPASTE" };
}
