/*
 * Stand-in for the framework's IFormLayout (the maker's framework cannot be had).
 */
package jvx.rad.ui.layout;

/**
 * The parts of a form layout: anchors, the borders of components, and the constraints that
 * place a component between four anchors.
 */
public interface IFormLayout
{
	/**
	 * A border line of the layout, at a distance from another anchor.
	 */
	public interface IAnchor
	{
	}	// IAnchor

	/**
	 * The four anchors that a component lies between.
	 */
	public interface IConstraints
	{
		/**
		 * Gets the top anchor.
		 *
		 * @return the anchor
		 */
		public IAnchor getTopAnchor();

		/**
		 * Gets the right anchor.
		 *
		 * @return the anchor
		 */
		public IAnchor getRightAnchor();

		/**
		 * Gets the bottom anchor.
		 *
		 * @return the anchor
		 */
		public IAnchor getBottomAnchor();

	}	// IConstraints

}	// IFormLayout
