/*
 * Defines a Binder interface with one call, basicTypes, that can cross process boundaries.
 * asInterface returns the local object when the binder lives in the same process, or otherwise
 * wraps it in Proxy. Proxy writes the arguments into a Parcel in a fixed order and sends them
 * under TRANSACTION_basicTypes. Stub.onTransact reads them back in the same order and calls the
 * implementation. Both sides must use the same DESCRIPTOR and argument order.
 */
package com.velleto.android.MoadenSaudia;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMyAidlInterface extends IInterface
{
/** Local-side IPC implementation stub class. */
public static abstract class Stub extends Binder implements IMyAidlInterface
{
/**
 * Written as the interface token by Proxy and checked by enforceInterface in onTransact, so both
 * processes must agree on it.
 */
private static final java.lang.String DESCRIPTOR = "com.velleto.android.MoadenSaudia.IMyAidlInterface";
/** Construct the stub at attach it to the interface. */
public Stub()
{
this.attachInterface(this, DESCRIPTOR);
}
/**
 * Cast an IBinder object into an com.velleto.android.MoadenSaudia.IMyAidlInterface interface,
 * generating a proxy if needed.
 */
public static IMyAidlInterface asInterface(IBinder obj)
{
if ((obj==null)) {
return null;
}
IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
// A same-process binder is returned directly, which avoids marshalling through Proxy.
if (((iin!=null)&&(iin instanceof IMyAidlInterface))) {
return ((IMyAidlInterface)iin);
}
return new IMyAidlInterface.Stub.Proxy(obj);
}
@Override public IBinder asBinder()
{
return this;
}
@Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
{
switch (code)
{
case INTERFACE_TRANSACTION:
{
reply.writeString(DESCRIPTOR);
return true;
}
case TRANSACTION_basicTypes:
{
data.enforceInterface(DESCRIPTOR);
int _arg0;
_arg0 = data.readInt();
long _arg1;
_arg1 = data.readLong();
boolean _arg2;
// Booleans travel as an int: Proxy writes 1 or 0, and any nonzero value reads back as true.
_arg2 = (0!=data.readInt());
float _arg3;
_arg3 = data.readFloat();
double _arg4;
_arg4 = data.readDouble();
java.lang.String _arg5;
_arg5 = data.readString();
this.basicTypes(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
reply.writeNoException();
return true;
}
}
// Any other code falls through to Binder's default handling.
return super.onTransact(code, data, reply, flags);
}
private static class Proxy implements IMyAidlInterface
{
private IBinder mRemote;
Proxy(IBinder remote)
{
mRemote = remote;
}
@Override public IBinder asBinder()
{
return mRemote;
}
public java.lang.String getInterfaceDescriptor()
{
return DESCRIPTOR;
}
@Override public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException
{
Parcel _data = Parcel.obtain();
Parcel _reply = Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeInt(anInt);
_data.writeLong(aLong);
_data.writeInt(((aBoolean)?(1):(0)));
_data.writeFloat(aFloat);
_data.writeDouble(aDouble);
_data.writeString(aString);
// Flag 0 makes the call synchronous, so it waits for the reply. readException then rethrows an
// exception reported by the remote side.
mRemote.transact(Stub.TRANSACTION_basicTypes, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
}
static final int TRANSACTION_basicTypes = (IBinder.FIRST_CALL_TRANSACTION + 0);
}
void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException;
}
