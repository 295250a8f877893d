package com.hp.PanUtils.verifier;

/** A task -- used in the list making up the task manager */
class Task
{
	/** The name of the process id */
	private String idName;
	/** The real name of the task. */
	private String name;

	/**
	 * id is what getProcess returns for killing the process. realName is what toString returns, so
	 * a list of Tasks shows the real names.
	 */
	public Task( String id, String realName )
	{
		idName = id;
		name = realName;
	}//end Task

	/**
	 * The real name of the process.
	 * <p>
	 * @return the real name of the process
	 */
	public String toString()
	{
		// Return the real name for inclusion in the list.
		return name;
	}//end toString

	/**
	 * The name of the process for kill id.
	 * <p>
	 * @return the name used by the process for kill id
	 */
	public String getProcess()
	{
		return idName;
	}//end getProcess
}//end Task
