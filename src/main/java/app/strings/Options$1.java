/*
 * Defers coordinate formatting: call() passes the x, y and z given at construction to
 * CrashReportCategory.formatCoords and returns that string.
 */
package app.strings;

import java.util.concurrent.Callable;

 class Options$1
  implements Callable
{
  final double x;
  final double y;
  final Options options;
  final double z;

  Options$1(Options options, double x, double y, double z)
  {
    this.options = options;
    this.x = x;
    this.y = y;
    this.z = z;
  }
  
  @Override
  public String call()
  {
    return CrashReportCategory.formatCoords(this.x, this.y, this.z);
  }
}
