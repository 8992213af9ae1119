package com.siemens.components.tools.persistence;

import android.content.Context;

import com.siemens.components.tools.general.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PersistentDataController
{
	private static String TAG = "PersistentDataController";

	/*
	 *  This method get the filename under which an object should be stored
	 *  as well as a reference to an object as parameters and has no return value
	 *  It opens an outputstream under the according filename and writes the object to the
	 *  outputstream
	 */
	public static void savePersistentObject(Context context, String filename, Object object)
	{
		try
		{
			Logger.log(TAG, "savePersistentObject");
			// MODE_PRIVATE replaces any existing file of this name, so each save overwrites the
			// previous object.
			FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			ObjectOutputStream object_out_stream = new ObjectOutputStream(fos);

			// The object and everything it references must be Serializable, or an IOException is
			// thrown and only logged.
			object_out_stream.writeObject(object);
			fos.flush();
			fos.close();
		}
		catch (IOException e)
		{
			Logger.log(TAG, e.toString());
		}
	}

	/*
	 *  This method returns a stored object under a specified filename. The method has as parameters
	 *  a filename and a context and returns an object reference to the stored object
	 */
	public static Object returnPersistentObject(Context context, String filename)
	{
		// Null is returned when the file is missing, unreadable or holds an unknown class, as well
		// as when null was stored.
		Object object = null;
		FileInputStream fis = null;
		try
		{
			Logger.log(TAG, "returnPersistentObject");

			fis = context.openFileInput(filename);
			ObjectInputStream object_in_stream;
			object_in_stream = new ObjectInputStream(fis);
			object = object_in_stream.readObject();
		}
		catch (IOException e)
		{
			Logger.log(TAG, e.toString());
		}
		catch (ClassNotFoundException e)
		{
			Logger.log(TAG, e.toString());
		}
		finally
		{
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (IOException e)
				{
					Logger.log(TAG, e.toString());
				}
			}
		}
		return object;
	}
}
