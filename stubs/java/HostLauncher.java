/*
 * STAND-IN, not part of the verifier: these machines are Linux, and the verifier's HP-UX and
 * Windows checks need such a host. This launcher starts one process while os.name is still the
 * real one (JDK 17 refuses to start any process when os.name is given on the command line), then
 * sets os.name, os.version and os.arch to the host's and runs the verifier.
 *
 * Usage: java -cp verifier.jar HostLauncher <os.name> <os.version> <os.arch> [verifier arguments]
 */
public class HostLauncher
{
	public static void main(String[] args) throws Exception
	{
		if (args.length < 3) {
			System.out.println("Usage: HostLauncher <os.name> <os.version> <os.arch> [verifier arguments]");
			return;
		}
		Runtime.getRuntime().exec(new String[] { "true" }).waitFor();
		System.setProperty("os.name", args[0]);
		System.setProperty("os.version", args[1]);
		System.setProperty("os.arch", args[2]);
		String[] saVerifierArgs = new String[args.length - 3];
		System.arraycopy(args, 3, saVerifierArgs, 0, saVerifierArgs.length);
		com.hp.PanUtils.verifier.Verifier.main(saVerifierArgs);
	}
}
