/*
 * Binder interface for a remote tile provider: a(int, int, int) returns a Tile, or null, for three
 * ints that the proxy names x, y and zoom. Stub receives transactions and calls the
 * implementation, while Proxy sends the same call over a binder. Both sides agree on the
 * descriptor token, the three ints in order, and a 1/0 presence flag written before the tile.
 */
package com.google.android.gms.maps.model.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.Tile;

public interface a extends IInterface
{

    public abstract Tile a(int i, int j, int k)
        throws RemoteException;

    // Binder side of the tile provider delegate; a(IBinder) wraps remote binders in a proxy
    public static abstract class Stub extends Binder
        implements a
    {

        /**
         * Returns null for a null binder, and the local object when it lives in this process and
         * implements the interface. Any other binder is wrapped in a Proxy.
         */
        public static a a(IBinder binder)
        {
            IInterface iface;
            if(binder == null)
                iface = null;
            else
            if((iface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.ITileProviderDelegate")) != null && (iface instanceof a))
                iface = (a)iface;
            else
                iface = new Proxy(binder);
            return (a)iface;
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            switch(code)
            {
            default:
                return super.onTransact(code, data, reply, flags);

            // Replies with the descriptor string and reports the call as handled.
            case 1598968902: 
                reply.writeString("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
                return true;

            case 1:
                // Throws if the token is not this descriptor; otherwise it breaks out to the code
                // below, which serves the tile request.
                data.enforceInterface("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
                break;
            }
            // Java evaluates the arguments left to right, so the ints are read in the order Proxy
            // wrote them.
            Tile tile = a(data.readInt(), data.readInt(), data.readInt());
            reply.writeNoException();
            if(tile != null)
            {
                reply.writeInt(1);
                tile.writeToParcel(reply, 1);
            } else
            {
                reply.writeInt(0);
            }
            return true;
        }

        private static class Proxy
            implements a
        {

            public Tile a(int x, int y, int zoom)
                throws RemoteException
            {
                Tile tile = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
                    data.writeInt(x);
                    data.writeInt(y);
                    data.writeInt(zoom);
                    this.a.transact(1, data, reply, 0);
                    // Rethrows any exception the remote side wrote, before the flag and the tile
                    // are read.
                    reply.readException();
                    if (reply.readInt() != 0)
                        tile = Tile.CREATOR.a(reply);
                    return tile;
                }
                finally
                {
                    // Both parcels go back to the pool even when transact or the reads throw.
                    reply.recycle();
                    data.recycle();
                }
            }

            private IBinder a;

            Proxy(IBinder binder)
            {
                this.a = binder;
            }

            public IBinder asBinder()
            {
                return this.a;
            }
        }
    }

}
