/*
 * Lets the tool I/O controller report to its owner whether it holds tool I/O control.
 */
package com.norlemex.egk.installation;

import java.util.function.Consumer;

public interface ToolIOAccess {
    Consumer<Boolean> toolIOConsumer();
}
