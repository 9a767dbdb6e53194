/**
 * Starts a CommandRunner on the command line and spins until it reports running. It then hands
 * that runner to the parent as dotProcess and polls every 200 ms until running clears. Only then
 * does it call parent.finished().
 */
class RunDot extends Thread {
	private String cline;
	private DotRunner parent;

	public RunDot(DotRunner parent, String cline) {
		this.parent = parent;
		this.cline = cline;
	}

	public void run() {
		CommandRunner cmd = new CommandRunner(cline);
		cmd.start();
		while (!cmd.running);
		parent.dotProcess = cmd;
		while (cmd.running) {
			try {
				Thread.sleep(200);
			}
			catch (InterruptedException ex) {
			}
		}
		parent.finished();
	}
}
