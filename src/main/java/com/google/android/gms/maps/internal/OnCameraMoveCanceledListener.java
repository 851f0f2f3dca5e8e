/*
 * Defines a Binder contract for one callback with no arguments, fired when a camera move is
 * canceled. Stub receives incoming transactions and sends FIRST_CALL_TRANSACTION to
 * onCameraMoveCanceled. Proxy wraps a remote IBinder and packs the same call into a Parcel.
 * asInterface chooses between the local object and a Proxy. Both sides must agree on the
 * descriptor string and the transaction code.
 */
package com.google.android.gms.maps.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OnCameraMoveCanceledListener extends IInterface {
  public abstract void onCameraMoveCanceled() throws RemoteException;
  
  static abstract class Stub extends Binder implements OnCameraMoveCanceledListener {
    public Stub() {
      attachInterface(this, "com.google.android.gms.maps.internal.IOnCameraMoveCanceledListener");
    }
    
    /**
     * When the binder lives in this process, the local implementation is returned and no parceling
     * happens; otherwise the binder is wrapped in a Proxy. A null binder yields null.
     */
    public static OnCameraMoveCanceledListener asInterface(IBinder binder) {
      if (binder == null)
        return null; 
      IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IOnCameraMoveCanceledListener");
      return (iInterface != null && iInterface instanceof OnCameraMoveCanceledListener) ? (OnCameraMoveCanceledListener)iInterface : new Proxy(binder);
    }
    
    public IBinder asBinder() {
      return this;
    }
    
    /**
     * INTERFACE_TRANSACTION answers the descriptor query, and unknown codes fall through to
     * Binder's default handling.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        default:
          return super.onTransact(code, data, reply, flags);
        case INTERFACE_TRANSACTION:
          reply.writeString("com.google.android.gms.maps.internal.IOnCameraMoveCanceledListener");
          return true;
        case FIRST_CALL_TRANSACTION:
          break;
      } 
      // Checks the interface token that Proxy writes first, before the callback runs.
      data.enforceInterface("com.google.android.gms.maps.internal.IOnCameraMoveCanceledListener");
      onCameraMoveCanceled();
      // Lets the caller's readException return normally.
      reply.writeNoException();
      return true;
    }
    
    private static class Proxy implements OnCameraMoveCanceledListener {
      private IBinder remote;
      
      Proxy(IBinder remote) {
        this.remote = remote;
      }
      
      public IBinder asBinder() {
        return this.remote;
      }
      
      public void onCameraMoveCanceled() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.google.android.gms.maps.internal.IOnCameraMoveCanceledListener");
          // The code must match the case in onTransact. Flags 0 make the call wait for the reply.
          this.remote.transact(FIRST_CALL_TRANSACTION, data, reply, 0);
          // Rethrows an exception reported by the other process, if any.
          reply.readException();
          return;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
    }
  }
}
