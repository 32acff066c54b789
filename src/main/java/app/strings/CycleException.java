package app.strings;

/**
 * Indicates that a cycle has been detected in the settings graph.
 */
public class CycleException extends RuntimeException
{

}
