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
      // Registering the descriptor lets queryLocalInterface in asInterface return this object
      // itself when caller and listener share a process.
      attachInterface(this, "com.google.android.gms.maps.internal.IOnCameraMoveCanceledListener");
    }
    
    public static OnCameraMoveCanceledListener asInterface(IBinder paramIBinder) {
      if (paramIBinder == null)
        return null; 
      IInterface iInterface = paramIBinder.queryLocalInterface("com.google.android.gms.maps.internal.IOnCameraMoveCanceledListener");
      // A local object is returned as is, so calls skip parceling. Any other binder is wrapped in
      // a Proxy that marshals each call. A null binder gives null.
      return (iInterface != null && iInterface instanceof OnCameraMoveCanceledListener) ? (OnCameraMoveCanceledListener)iInterface : new Proxy(paramIBinder);
    }
    
    public IBinder asBinder() {
      return this;
    }
    
    public boolean onTransact(int param1Int1, Parcel param1Parcel1, Parcel param1Parcel2, int param1Int2) throws RemoteException {
      switch (param1Int1) {
        default:
          return super.onTransact(param1Int1, param1Parcel1, param1Parcel2, param1Int2);
        // A descriptor query gets the descriptor string back and never reaches the listener.
        case 1598968902:
          param1Parcel2.writeString("com.google.android.gms.maps.internal.IOnCameraMoveCanceledListener");
          return true;
        case 1:
          break;
      } 
      // Rejects a parcel whose token differs from the one the Proxy writes, so both sides must use
      // the same string.
      param1Parcel1.enforceInterface("com.google.android.gms.maps.internal.IOnCameraMoveCanceledListener");
      onCameraMoveCanceled();
      param1Parcel2.writeNoException();
      return true;
    }
    
    private static class Proxy implements OnCameraMoveCanceledListener {
      private IBinder remote;
      
      Proxy(IBinder param2IBinder) {
        this.remote = param2IBinder;
      }
      
      public IBinder asBinder() {
        return this.remote;
      }
      
      public void onCameraMoveCanceled() throws RemoteException {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
          parcel1.writeInterfaceToken("com.google.android.gms.maps.internal.IOnCameraMoveCanceledListener");
          // Code 1 must match the case in onTransact. Flags 0 make the call wait for the reply.
          this.remote.transact(1, parcel1, parcel2, 0);
          parcel2.readException();
          return;
        } finally {
          parcel2.recycle();
          parcel1.recycle();
        } 
      }
    }
  }
}
