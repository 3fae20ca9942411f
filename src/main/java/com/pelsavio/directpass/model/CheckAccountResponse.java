/*
 * Models an account-check reply: a session string, a return code, and a nested data block with the
 * account, user name, migration flag and an OpenID token state.
 */
package com.pelsavio.directpass.model;

import com.pelsavio.directpass.OpenID.OIDTokenState;

public class CheckAccountResponse {

	private String ci_session;
	private DataBean data;
	private String returncode;

	public String getCi_session() {
		return ci_session;
	}

	public DataBean getData() {
		return data;
	}

	public String getReturncode() {
		return returncode;
	}

	public void setCi_session(String ci_session) {
		this.ci_session = ci_session;
	}

	public void setData(DataBean data) {
		this.data = data;
	}

	public void setReturncode(String returncode) {
		this.returncode = returncode;
	}

	/**
	 * Extends Bean. oidc_tokenset has a getter but no setter in this class, and need_migration is
	 * false until it is set.
	 */
	public static class DataBean extends Bean {

		private String account;
		private boolean need_migration;
		private OIDTokenState oidc_tokenset;
		private String user_name;

		public String getAccount() {
			return account;
		}

		public OIDTokenState getOidc_tokenset() {
			return oidc_tokenset;
		}

		public String getUser_name() {
			return user_name;
		}

		public boolean isNeed_migration() {
			return need_migration;
		}

		public void setAccount(String account) {
			this.account = account;
		}

		public void setNeed_migration(boolean need_migration) {
			this.need_migration = need_migration;
		}

		public void setUser_name(String user_name) {
			this.user_name = user_name;
		}
	}
}
