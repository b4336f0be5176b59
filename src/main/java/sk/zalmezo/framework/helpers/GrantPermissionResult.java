/*
 * Immutable pair of a request code and a success flag, both fixed at construction, so a result can
 * be handed on unchanged.
 */
package sk.zalmezo.framework.helpers;

/**
 * Outcome of one permission request: its request code and whether every permission was granted.
 */
public class GrantPermissionResult
{
	private final RuntimePermissionUtils.RequestCode code;
	private final boolean success;

	public GrantPermissionResult(RuntimePermissionUtils.RequestCode code, boolean success)
	{
		this.code = code;
		this.success = success;
	}

	public RuntimePermissionUtils.RequestCode getCode()
	{
		return code;
	}

	public boolean isSuccess()
	{
		return success;
	}
}
