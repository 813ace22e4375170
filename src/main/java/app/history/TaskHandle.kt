/*
 * Control contract for a task's lifecycle, visibility and integer state.
 */
package app.history

interface TaskHandle { fun cancel(); fun release(); fun delete(); fun setEnabled(enabled: Boolean); fun hide(); fun getState(): Int; fun reset() }
