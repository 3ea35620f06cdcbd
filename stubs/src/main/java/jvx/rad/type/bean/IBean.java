/*
 * Stand-in for the framework's IBean (the maker's framework cannot be had).
 */
package jvx.rad.type.bean;

/**
 * Named values.
 */
public interface IBean
{
	/**
	 * Gets a value.
	 *
	 * @param pName the name
	 * @return the value or <code>null</code>
	 */
	public Object get(String pName);

}	// IBean
