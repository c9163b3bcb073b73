/*
 * Persists per-channel data in MIDP record stores. A channel's object id is kept as decimal text
 * in channelIndexRecord, its icon bytes in channelListRecord, and the last channel in record 2 of
 * configRecord. Each public method opens its store, does its work and closes the store in finally,
 * ignoring record store errors. The readers return -1 or null when nothing usable is found.
 * Records are addressed by channel number, so the writers pad a store with empty records until
 * that record id exists before setting it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ChannelStorage {
   /**
    * The caller passes an open store. When recordId is below the record count it is set directly;
    * otherwise empty records are added until recordId exists. Example: on a store with records 1
    * and 2, recordId 4 adds records 3 and 4 and then sets record 4. A recordId equal to the count
    * is set without padding.
    */
   private static void writeChannelIndex(int value, int recordId, RecordStore store) throws RecordStoreException {
      int numRecords = store.getNumRecords();
      String text = String.valueOf(value);
      byte[] bytes = text.getBytes();
      if (recordId < numRecords) {
         store.setRecord(recordId, bytes, 0, bytes.length);
      } else {
         for(int i = numRecords; i < recordId; ++i) {
            store.addRecord(null, 0, 0);
         }

         store.setRecord(recordId, bytes, 0, bytes.length);
      }

   }

   /**
    * Returns the integer stored as text in record recordId of channelIndexRecord. It returns -1
    * when the store is empty, when the record lies beyond the count, or when reading or parsing
    * fails. Opening with create set to true makes the store if it is absent.
    */
   public static int readChannelIndex(int recordId) {
      RecordStore store = null;
      int index = -1;

      try {
         store = RecordStore.openRecordStore("channelIndexRecord", true);
         if (store != null && store.getNumRecords() > 0 && store.getNumRecords() >= recordId) {
            byte[] record;
            if ((record = store.getRecord(recordId)) != null) {
               index = Integer.parseInt(new String(record));
            }
         }
      } catch (Throwable e) {
         index = -1;
      } finally {
         try {
            if (store != null) {
               store.closeRecordStore();
            }
         } catch (RecordStoreException e) {
         }

      }

      return index;
   }

   /**
    * Writes each channel's object id, parsed from its URL, to the record for its channel number,
    * and skips records that already hold the same id.
    */
   public static void saveChannelIndex(Vector channels) {
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore("channelIndexRecord", true);

         for(int i = 0; i < channels.size(); ++i) {
            Channel channel = (Channel)channels.elementAt(i);
            int objectId = ChannelListLoader.parseObjectId(channel.channelUrl);
            int stored;
            // -1 means there is no readable value; any other stored value that differs from
            // objectId is overwritten.
            if ((stored = readChannelIndex(channel.channelNumber)) == -1 || stored != objectId) {
               writeChannelIndex(objectId, channel.channelNumber, store);
            }
         }
      } catch (RecordStoreException e) {
      } finally {
         try {
            if (store != null) {
               store.closeRecordStore();
            }
         } catch (RecordStoreException e) {
         }

      }

   }

   /**
    * Decodes the bytes in record recordId of channelListRecord as an image. It returns null if the
    * store does not exist (create is false), if the record is missing or holds no data, or if
    * decoding fails.
    */
   public static Image loadChannelImage(int recordId) {
      RecordStore store = null;
      Image image = null;

      try {
         store = RecordStore.openRecordStore("channelListRecord", false);
         if (store != null && store.getNumRecords() > 0 && store.getNumRecords() >= recordId) {
            byte[] record;
            if ((record = store.getRecord(recordId)) != null) {
               ByteArrayInputStream stream = new ByteArrayInputStream(record, 0, record.length);
               image = Image.createImage(stream);
               stream.close();
            }
         }
      } catch (Throwable e) {
      } finally {
         try {
            if (store != null) {
               store.closeRecordStore();
            }
         } catch (RecordStoreException e) {
         }

      }

      return image;
   }

   /**
    * Stores data as the image for recordId, padding the store with empty records in the same way
    * as writeChannelIndex; null data sets the record to empty.
    */
   public static void saveChannelImage(int recordId, byte[] data) {
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore("channelListRecord", true);
         int numRecords = store.getNumRecords();
         if (recordId < numRecords) {
            if (data != null) {
               store.setRecord(recordId, data, 0, data.length);
            } else {
               store.setRecord(recordId, null, 0, 0);
            }
         } else {
            for(int i = numRecords; i < recordId; ++i) {
               store.addRecord(null, 0, 0);
            }

            if (data != null) {
               store.setRecord(recordId, data, 0, data.length);
            } else {
               store.setRecord(recordId, null, 0, 0);
            }
         }
      } catch (RecordStoreException e) {
      } finally {
         try {
            if (store != null) {
               store.closeRecordStore();
            }
         } catch (RecordStoreException e) {
         }

      }

   }

   /**
    * Writes value as text into record 2 of configRecord. When fewer than 2 records exist, two
    * empty records are added, so record 2 exists whether the store held 0 or 1 records.
    */
   public static void saveLastChannel(int value) {
      RecordStore store = null;
      byte[] bytes = null;

      try {
         store = RecordStore.openRecordStore("configRecord", true);
         int numRecords = store.getNumRecords();
         bytes = String.valueOf(value).getBytes();
         if (numRecords == 0 || numRecords < 2) {
            for(int i = 0; i < 2; ++i) {
               store.addRecord(null, 0, 0);
            }
         }

         store.setRecord(2, bytes, 0, bytes.length);
      } catch (RecordStoreException e) {
      } finally {
         try {
            if (store != null) {
               store.closeRecordStore();
            }
         } catch (RecordStoreException e) {
         }

      }

   }

   /**
    * Reads record 2 of configRecord back as an int. The text stays "-1" when the store is absent,
    * has fewer than 2 records, or record 2 is empty. Those cases, and unparsable text, all return
    * -1.
    */
   public static int loadLastChannel() {
      RecordStore store = null;
      byte[] record;
      String text = "-1";

      try {
         store = RecordStore.openRecordStore("configRecord", false);
         if (store != null) {
            if (store.getNumRecords() >= 2) {
               if ((record = store.getRecord(2)) != null && record.length > 0) {
                  text = new String(record);
               }
            }
         }
      } catch (Throwable e) {
      } finally {
         try {
            if (store != null) {
               store.closeRecordStore();
            }
         } catch (RecordStoreException e) {
         }

      }

      try {
         return Integer.parseInt(text);
      } catch (Exception e) {
         return -1;
      }
   }
}
