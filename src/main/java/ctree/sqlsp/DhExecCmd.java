package ctree.sqlsp;

/**
 * Runs an external command and returns its exit code, or -1 on failure.
 */

public class DhExecCmd {
   public DhExecCmd()
   {
   }

   /**
    * Blocks until the child process exits; any exception, including an interrupt while waiting, is
    * reported as -1, which a command could also return as its exit code. The child's output is
    * discarded, so it can't fill a pipe that nobody reads.
    */
   public int DhExecuteCommand(String cmd[])
   {
      try {
         Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
         p.waitFor();
         return(p.exitValue());
      }
      catch (Exception e) {
         return(-1);
      }
   }
}
