package org.teldator.hkoutlets.custom;

/**
 * <p>The basic flow indicator.</p>
 * 
 */
public abstract interface FlowIndicator extends ViewFlow.ViewSwitchListener {
	
	/**
	 * <p>Set the current ViewFlow.</p>
	 * 
	 * @param view
	 */
	public abstract void setViewFlow(ViewFlow view);

    /**
     * <p>The <code>ViewFlow</code> notifies the <code>FlowIndicator</code> that
     * it has been scrolled.</p>
     */
    void onScrolled(int horzPosition, int vertPosition, int maxHorz, int maxVert);

}
