/*
 * Declares a single callback, AddLogText, through which code passes log text to a receiver.
 */
package com.renberen.cmdproc;

/*
 =============================================================================

 Log Attach Interface.

 =============================================================================
 */



public interface LogPipe {
    
    public void AddLogText(String aLogText);
    
}
