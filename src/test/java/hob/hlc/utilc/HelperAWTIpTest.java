package hob.hlc.utilc;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import org.junit.jupiter.api.Test;

class HelperAWTIpTest {

   @Test
   void subnetMasksAndIpNumbers() throws Exception {
      // IPv4 masks, /0 masks nothing, out of range throws
      assertEquals(0, HelperAWT.m_create_subnet_mask(0));
      assertEquals(0xFFFFFF00, HelperAWT.m_create_subnet_mask(24));
      assertEquals(-1, HelperAWT.m_create_subnet_mask(32));
      assertThrows(Exception.class, () -> HelperAWT.m_create_subnet_mask(33));
      assertThrows(Exception.class, () -> HelperAWT.m_create_subnet_mask(-1));
      // IPv6 masks over the leading 64 bits
      assertEquals(0L, HelperAWT.m_create_subnet_mask_ipv6(0));
      assertEquals(0xFFFFFFFFFFFF0000L, HelperAWT.m_create_subnet_mask_ipv6(48));
      assertEquals(-1L, HelperAWT.m_create_subnet_mask_ipv6(64));
      assertThrows(Exception.class, () -> HelperAWT.m_create_subnet_mask_ipv6(65));
      // the first 8 bytes of an IPv6 subnet, big-endian and unsigned
      byte[] byrl_net = {0x20, 0x01, 0x0d, (byte) 0xb8, (byte) 0x80, 0, 0, (byte) 0xff, 9, 9};
      assertEquals(0x20010db8800000ffL, HelperAWT.m_ipv6_subnet_to_long(byrl_net));
      assertThrows(Exception.class, () -> HelperAWT.m_ipv6_subnet_to_long(new byte[7]));
      // IPv4 to int, masked by a /24
      int inl_ip = HelperAWT.m_ip4_to_int("192.168.10.77");
      assertEquals(0xC0A80A4D, inl_ip);
      assertEquals(HelperAWT.m_ip4_to_int("192.168.10.0"), inl_ip & HelperAWT.m_create_subnet_mask(24));
      assertEquals(-1, HelperAWT.m_ip4_to_int("255.255.255.255"));
      assertThrows(IllegalArgumentException.class, () -> HelperAWT.m_ip4_to_int("1.2.3."));
      // range check on the decimal packing, three digits per part; -1 leaves a bound open
      assertTrue(HelperAWT.isIPValidAndInRange("10.0.0.5", 10000000001L, 10000000255L));
      assertFalse(HelperAWT.isIPValidAndInRange("10.0.1.5", 10000000001L, 10000000255L));
      assertFalse(HelperAWT.isIPValidAndInRange("9.255.255.255", 10000000000L, -1));
      assertTrue(HelperAWT.isIPValidAndInRange("255.255.255.255", -1, -1));
      assertFalse(HelperAWT.isIPValidAndInRange("10.0.0.256", -1, -1));
      assertFalse(HelperAWT.isIPValidAndInRange("10.0.x.1", -1, -1));
      assertFalse(HelperAWT.isIPValidAndInRange("10.0.1", -1, -1));
   }

   @Test
   void replaceStringInStringReplacesEachMatchOnce() {
      // the replacement holds the search text (doubled backslashes), an empty search text finds nothing
      assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
         assertEquals("C:\\\\a\\\\b", HelperAWT.replaceStringInString("C:\\a\\b", "\\", "\\\\"));
         assertEquals("abc", HelperAWT.replaceStringInString("abc", "", "x"));
      });
   }
}
