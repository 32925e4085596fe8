/*
 * Makes an HttpCookie serializable by writing its fields by hand, because both cookie fields are
 * transient and are skipped by default serialization. writeObject writes name, value, comment,
 * comment URL, domain and path as objects, then max age, version, secure and discard. readObject
 * must read them in exactly that order and types. getCookie prefers restoredCookie, so a fresh
 * instance returns the wrapped cookie and a deserialized one returns the rebuilt cookie.
 */
package com.draledor.mobile_and.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

public class SerializableCookie implements Serializable
{

	private final transient HttpCookie cookie;
	/**
	 * readObject cannot assign the final cookie field, so the rebuilt cookie is kept here instead.
	 */
	private transient HttpCookie restoredCookie;

	public SerializableCookie(HttpCookie cookie)
	{
		this.cookie = cookie;
	}


	public HttpCookie getCookie()
	{
		return restoredCookie != null ? restoredCookie : cookie;
	}


	private void writeObject(ObjectOutputStream out) throws IOException
	{
		// A deserialized instance holds its data in restoredCookie.
		HttpCookie cookie = getCookie();
		out.writeObject(cookie.getName());
		out.writeObject(cookie.getValue());
		out.writeObject(cookie.getComment());
		out.writeObject(cookie.getCommentURL());
		out.writeObject(cookie.getDomain());
		out.writeObject(cookie.getPath());
		out.writeLong(cookie.getMaxAge());
		out.writeInt(cookie.getVersion());
		out.writeBoolean(cookie.getSecure());
		out.writeBoolean(cookie.getDiscard());
	}


	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		String cookieName = (String) in.readObject();
		String cookieValue = (String) in.readObject();
		// Name and value pass through the HttpCookie constructor, which throws
		// IllegalArgumentException for a name it rejects, so deserialization can fail on such
		// data.
		restoredCookie = new HttpCookie(cookieName, cookieValue);
		restoredCookie.setComment((String) in.readObject());
		restoredCookie.setCommentURL((String) in.readObject());
		restoredCookie.setDomain((String) in.readObject());
		restoredCookie.setPath((String) in.readObject());
		restoredCookie.setMaxAge(in.readLong());
		restoredCookie.setVersion(in.readInt());
		restoredCookie.setSecure(in.readBoolean());
		restoredCookie.setDiscard(in.readBoolean());
	}
}
