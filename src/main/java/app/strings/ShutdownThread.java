/*
 * Shutdown hook thread that, when the JVM exits, shuts down its login thread's stream.
 */
package app.strings;

class ShutdownThread
  extends Thread
{
  final LoginThread loginThread;

  ShutdownThread(LoginThread loginThread, String name)
  {
    super(name);
    this.loginThread = loginThread;
  }

  @Override
  public void run()
  {
    loginThread.stream.shutdown();
  }
}
