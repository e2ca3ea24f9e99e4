/*
 * Shows the service's terms and conditions as fixed HTML in a WebView, with the window title taken
 * from a string resource. The text is a single string literal built in onCreate and is loaded
 * straight into the view, so no network request is made. The options menu is not displayed.
 */
package co.nz.lantazo.wxcspeedway;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Screen holding one WebView; the page has no state beyond what onCreate loads.
 */
public class TCActivity extends Activity {
    WebView wvTC;
    /**
     * Field for a label view; onCreate never assigns it, so it stays null.
     */
    TextView lblTC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before findViewById below, or the lookup of wvTC finds nothing and returns
        // null.
        setContentView(R.layout.activity_tc);

        setTitle(getString(R.string.termsandconditions));

        // The whole agreement lives in this one literal. The "\n" pieces only keep the source
        // readable, since HTML collapses the whitespace. Quotes are escaped for Java, and "&amp;"
        // and "&nbsp;" are HTML entities. The second ordered list uses start="18" so that its
        // clause numbers continue from the first list. Editing clauses therefore means checking
        // both the start value and any cross-references to clause numbers written in the text.
        String html = "<p>\n" +
                "    Effective Date: 4 July 2013<br>\n" +
                "\n" +
                "    Updated: 5 November 2015\n" +
                "</p>" +
                " <h3>WXC Speedway Terms and Conditions of Service (\"Agreement\")</h3>\n" +
                "\n" +
                "<p>This Agreement govern your use of this Website (the \"Site\"), and what we offer on the Site including the various\n" +
                "subscription, authentication and mobile products offered by us (collectively, the \"Products\", and together with the\n" +
                "Site, the \"Services\").</p>\n" +
                "\n" +
                "By using the Services you agree to the terms and conditions of this Agreement, and this gives you a limited and\n" +
                "temporary license and permission to use the Services, as described below.\n" +
                "\n" +
                "<ol>" +
                " <li>" +
                " <h4>Copyright</h4>" +
                " <p>All content on this Site is protected by copyright. We are either the owner or licensee of all rights to such\n" +
                "        content, and all such rights are reserved.</p>" +
                " <p>You may use the Services and the content contained in the Services solely for your own non-commercial use. Any\n" +
                "        other use is strictly prohibited without our express prior written consent.</p>" +
                " </li>" +
                " <li>" +
                " <h4>Names, Images, Logos and Trademark Rightswxc</h4>" +
                " <p>\n" +
                "            We, the WXC Speedway Owners and Promoters, Team Owners, Team Drivers, and other affiliates own all rights in\n" +
                "            the product names, company names, trade names, logos, product packaging and designs whether these are protected\n" +
                "            by registered trade marks or otherwise. Unauthorised use by you of any such marks appearing on the Site is\n" +
                "            prohibited.\n" +
                "        </p>" +
                " </li>" +
                " <li>" +
                " <h4>Modification of This Agreement</h4>" +
                " <p>\n" +
                "            We may amend this Agreement at any time by posting an updated version on the Site. Using the Services after \n" +
                "            any amendment has been posted is agreement to the terms and conditions of this Agreement.\n" +
                "        </p>" +
                " </li>" +
                " <li>" +
                " <h4>Access to the Services</h4>" +
                " <p>\n" +
                "            In order to access the Services, you should make sure that your computer or mobile device is able to receive\n" +
                "            and play live streaming audio and/or high-quality video. As we make changes to the Services, the minimum\n" +
                "            technical requirements for access to the Services may change.\n" +
                "        </p>" +
                " </li>" +

                " <li>" +
                " <h4>Registration, Username, Password, Security</h4>" +
                " <ol type=\"a\">" +
                " <li>\n" +
                "                Registration.&nbsp;Registration may be required for certain portions of the Site.  To access any\n" +
                "                registration-required portions of the Services you need to complete the necessary registration and pay\n" +
                "                any required fees. You may be required to complete separate registration for individual Services.\n" +
                "            </li>" +
                " <li>\n" +
                "                Your User Identity.&nbsp;Your username and password will be your identity for purposes of interacting\n" +
                "                with the Services and other users through the Services.\n" +
                "            </li>" +
                " <li>\n" +
                "                Username, Passwords, and Password Access.&nbsp;You should keep any usernames and passwords that you use\n" +
                "                to access the Services confidential. If you learn of or suspect any theft, or unauthorised use of the\n" +
                "                username or password you use to access the Services please notify us immediately by emailing\n" +
                "                info@operator.example and we will take any steps that we reasonably deem necessary, including requiring you\n" +
                "                to assist in any investigation relating to any such unauthorized access.\n" +
                "            </li>" +
                " </ol>" +
                " </li>" +
                " <li>" +
                " <h4>Links</h4>" +
                " <p>The Services may contain links to other websites and services, and we are not responsible for and do not endorse\n" +
                "        any products or services from those links except as set out on our Site.</p>" +
                " <p>\n" +
                "            You may link to the Site home page without obtaining our permission provided that you do so only through a\n" +
                "            plain-text link. For any other type of link to the Services, you must obtain our express written permission.\n" +
                "            If you provide a third-party website that links to the Services, you: (a) shall not create a frame, browser\n" +
                "            or border environment around any of the content of the Services; (b) shall not imply that we endorse or\n" +
                "            sponsor your website or any of its products or services; (c) shall not present false information about us,\n" +
                "            the Services or any of our products or services; (d) shall not use any of our trade marks or content without\n" +
                "            our express prior written permission; and (e) shall not include any content that could be construed by us as\n" +
                "            distasteful, offensive or controversial. We may require termination of any link to the Services, for any\n" +
                "            reason in our sole discretion.\n" +
                "        </p>" +
                " </li>" +
                " <li>" +
                " <h4>Compliance with Laws/Regulations</h4>" +
                " <p>You are required to comply with all applicable laws and regulations in connection with your use of the Services,\n" +
                "        as well as any notifications we have provided on the Site. We may need to disclose information about you or your\n" +
                "        use of the Services in connection with any investigations by us or law enforcement authorities that are\n" +
                "        appropriate or necessary to satisfy any applicable law, regulation, legal process or governmental request.</p>" +
                " </li>" +
                " <li>" +
                " <h4>Prohibited Uses Generally</h4>" +
                " <p>\n" +
                "            In your use of the Services, you agree not to transmit, distribute, post, communicate or store information or\n" +
                "            other material that:\n" +
                "        </p>" +
                " <ol type=\"a\">" +
                " <li>is unlawful, obscene, indecent, sexually explicit, threatening, harmful, defamatory, threatening,\n" +
                "            harassing, abusive, hateful, slanderous or embarrassing to any other person or entity or refers negatively\n" +
                "            to people or groups on the basis of their race, ethnicity, religion, sexual orientation, gender, or similar\n" +
                "            characteristics;</li>" +
                " <li>contains false statements or misrepresentations that could damage us or a third party;</li>" +
                " <li>advertises any business, surveys, contests, chain letters or pyramid schemes; or</li>" +
                " <li>contains viruses, Trojan horses, worms, time bombs, or other computer programming routines or engines\n" +
                "            that are intended to damage, detrimentally interfere with, surreptitiously intercept or expropriate any\n" +
                "            system, data or information.</li>" +
                " </ol>" +
                " <p>You further agree not to:</p>" +
                " <ol>" +
                " <li>use any incomplete, false or inaccurate biographical information or other information when registering\n" +
                "            for the Services, or when registering for any promotions offered through the Services;</li>" +
                " <li>delete or revise any material or other information of any other user of the Services;</li>" +
                " <li>harvest, collect, or send information about others, including e-mail addresses, without their consent;</li>" +
                " <li>take any action that imposes an unreasonable or disproportionately large load on the infrastructure of\n" +
                "            one or more of the Services;</li>" +
                " <li>use any device, software or routine to interfere or attempt to interfere with the proper working of one\n" +
                "            or more of the Services or any activity being conducted on this Site;</li>" +
                " <li>use or attempt to use any engine, software, tool, agent or other device or mechanism (including, without\n" +
                "            limitation, browsers, spiders, robots, avatars or intelligent agents) to navigate or search the Services to\n" +
                "            harvest or otherwise collect information from the Services to be used for any commercial purpose;</li>" +
                " <li>allow any other person or entity to use your username or password for posting or viewing comments or\n" +
                "            sending or receiving materials; or</li>" +
                " <li>attempt to decipher, decompile, disassemble or reverse engineer any of the software comprising or in any\n" +
                "            way making up a part of the Services.</li>" +
                " </ol>" +
                " <p>\n" +
                "            You further agree not to violate or attempt to violate the security of the Service, including, without\n" +
                "            limitation:\n" +
                "        </p>" +
                " <ol>" +
                " <li>accessing data not intended for you or logging into a server or account that you are not authorized to\n" +
                "            access;</li>" +
                " <li>attempting to probe, scan or test the vulnerability of a system or network or to breach security or\n" +
                "            authentication measures without proper authorization;</li>" +
                " <li>attempting to interfere with service to any user, host or network, including, without limitation, by\n" +
                "            way of submitting a virus to, or overloading, \"flooding\", \"spamming\", \"mail bombing\" or \"crashing\", the\n" +
                "            Services;</li>" +
                " <li>sending unsolicited e-mail, including promotions and/or advertising of products or services; or</li>" +
                " <li>forging any TCP/IP packet header or any part of the header information in any e-mail or posting.\n" +
                "            Violations of system or network security may result in civil or criminal liability.</li>" +
                " </ol>" +
                " <p>We may investigate occurrences that may involve violations of the security of the Services or of the law and we\n" +
                "        may involve, and cooperate with, law enforcement authorities in prosecuting users who are involved in such\n" +
                "        violations.</p>" +
                " </li>" +
                " <li>" +
                " <h4>Privacy Policy</h4>" +
                " <p>\n" +
                "            We are committed to protecting your privacy and we will comply with our\n" +
                "            <a href=\"#\" target=\"_blank\">Privacy Policy</a> (displayed separately on the Site)\n" +
                "            and you accept this policy as governing our use of the personal information we receive about you as an\n" +
                "            individual.\n" +
                "        </p>" +
                " </li>" +
                " <li>" +
                " <h4>Warranties</h4>" +
                " <p>\n" +
                "            The Services are provided \"as is\" and we make no representation or warranty of any kind to you or any other\n" +
                "            person that the information provided through the Services will be free from error, omission, interruption,\n" +
                "            defect, or delay in operation or relating in any other way to the Services, except as set out on the Site\n" +
                "            and in this Agreement. We may change any information we provide on the Site without giving you prior notice,\n" +
                "            including, but not limited to, changes to prices, discounts, and hours of operation.\n" +
                "        </p>" +
                " </li>" +
                " <li>" +
                " <h4>Limitation of Liability</h4>" +
                " <p>\n" +
                "            If we are liable to you for direct losses arising from our breach of this Agreement or for our negligence,&nbsp;our\n" +
                "            obligation to pay damages or losses is limited to the subscription price for the Service or the subscription\n" +
                "            price for all the Services you have registered with us on the Site for a number of incidents within any 12 month\n" +
                "            period. This limitation does not apply to any loss or damage caused by fraud, wilful breach or wilful damage.\n" +
                "        </p>" +
                " <p>We are not liable for:</p>" +
                " <ol type=\"a\">" +
                " <li>\n" +
                "                any loss that is caused by you, or any loss that results from your failure to take reasonable steps\n" +
                "                to avoid or minimise your loss; and\n" +
                "            </li>" +
                " <li>\n" +
                "                any loss of data, profits or any consequential, indirect or special damage, suffered by you or any\n" +
                "                other person.\n" +
                "            </li>" +
                " <li>\n" +
                "                We are not legally responsible to you if we are unable to provide you with the Services, or carry\n" +
                "                out our obligations to you under this Agreement because of something beyond our control, for example an\n" +
                "                act of God, earthquake, terrorism, strike, shortage of suitable labour or materials or any other event\n" +
                "                beyond our control.\n" +
                "            </li>" +
                " </ol>" +
                " <p>\n" +
                "            You accept liability to us for your breach of contract or negligence, but you will not be liable for any\n" +
                "            loss to the extent it is caused by us. Your liability under this clause is limited to the subscription price\n" +
                "            for the Service or the subscription price for all the Services you have registered with us on the Site for a\n" +
                "            number of incidents within any 12 month period. This limitation does not apply to your obligation to pay any\n" +
                "            outstanding Charges or for any loss or damage caused by fraud, wilful breach or wilful damage.\n" +
                "        </p>" +
                " </li>" +
                " <li>" +
                " <h4>New Zealand Jurisdiction</h4>" +
                " <p>\n" +
                "            New Zealand law applies to this Agreement and our Services.  You agree that a New Zealand court will hear\n" +
                "            any claims.\n" +
                "        </p>" +
                " </li>" +
                " <li> <h4>Each individual clause is binding</h4> <p>If any portion of this Agreement is held unfair or unenforceable, all other clauses, and the other parts of the clause will continue to apply.</p> </li>" +
                " <li> <h4>No Waiver</h4> <p>If you or we fail to enforce any rights under this Agreement, it will not prevent you or us from taking further action.</p> </li>" +
                " <li> <h4>Termination</h4> <p>We may terminate this Agreement and your access to all or part of the Services, and will provide you with the appropriate notice. If we terminate your access to the Services, you may no longer use the Services.</p> </li>" +
                " <li> <h4>Notices</h4> <p>We may give notices to you by posting a message on the Service, by email or by other appropriate means. If you would like to contact us, please email us atinfo@operator.example.</p> </li>" +
                " <li> <h4>Violations</h4> <p>Please report any violations of this Agreement to info@operator.example.</p> </li>\n" +
                "</ol>\n" +
                "\n" +
                "<h3>SUBSCRIPTION &amp; MOBILE PRODUCTS</h3>\n" +
                "\n" +
                "<ol start=\"18\" type=\"1\">" +
                " <li>" +
                " <h4>Subscription and Mobile Products</h4>" +
                " <p>We offer the following subscription and mobile products:</p>" +
                " <p>\n" +
                "            (a) Speedway TV Live - access to live online video streaming of WXC Speedway at Western Springs, Auckland,\n" +
                "            New Zealand;<br>\n" +
                "            (b) Speedway TV VOD - access to previously recorded video streams \"on demand\" of WXC Speedway at Western\n" +
                "            Springs, Auckland, New Zealand, along with other affiliated programmes;\n" +
                "        </p>" +
                " <p>((a) &amp; (b)) inclusively the \"TV Products\"</p>" +
                " <p>(c) Speedway Mobile AP (Android/GooglePlay) - showing live and historic telemetry results of races long with\n" +
                "            the season calendar and news link; and, (d) Speedway Mobile AP (iPhone/Apple) - showing live and historic\n" +
                "            telemetry results of races long with the season calendar and news link.</p>" +
                " <p>((a) to (d)) inclusively the \"Products\"</p>" +
                " </li>" +
                " <li>" +
                " <h4>Availability of Speedway TV Live</h4>" +
                " <ol>" +
                " <li>\n" +
                "                Geographic Blocking.&nbsp;Access to Speedway TV Live is only available to you if you are located outside\n" +
                "                New Zealand. You are not authorised to access or use Speedway TV Live if you are located in New Zealand.\n" +
                "            </li>" +
                " <li>\n" +
                "                Availability.&nbsp;The availability of Speedway TV Live may be affected by a variety of factors,\n" +
                "                including weather delays, postponements or cancellations, technical problems or network delays,\n" +
                "                programme rescheduling, or other reasons. You agree that we are not obligated to provide you with any\n" +
                "                specific content under this Agreement.\n" +
                "            </li>" +
                " </ol>" +
                " </li>" +
                " <li>" +
                " <h4>Special Terms and Conditions Applicable to chargeable Products</h4>" +
                " <p>\n" +
                "            We reserve the right to modify the price of any Product. The specific Products and range of payment options\n" +
                "            (e.g., season, monthly) offered each Speedway season may change in our sole discretion.\n" +
                "        </p>" +
                " <p>\n" +
                "            In order to purchase a Product, you may be required to provide complete and accurate personal information,\n" +
                "            including, without limitation, your name, address, telephone number, e-mail address, credit card information\n" +
                "            and billing address.\n" +
                "        </p>" +
                " </li>" +
                " <li>" +
                " <h4>Billing for Certain Products</h4>" +
                " <ol>" +
                " <li>For TV Products which involve a season pass, the term begins when you purchase and ends prior to the start of the next season (approximately 1st October), with one-time billing immediately following your purchase;</li>" +
                " <li>Your season pass will not automatically be renewed, however we reserve the right to contact you, using your registration information, to prompt you to repurchase a further season pass;</li>" +
                " <li>You can cancel your subscription at any stage by emailing us - however there are no refunds either partially or in full, except where we are in breach of this Agreement;</li>" +
                " <li>Our reasonable effort to provide you with a refund, will be your exclusive remedy if you or we terminate your access to the Subscription Products, including in the event that you claim we breached our obligations to you.</li>" +
                " </ol>" +
                " </li>" +
                " <li>" +
                " <h4>Termination</h4>" +
                " <p>\n" +
                "            You may request that we terminate your access to any Subscription Product by emailing info@operator.example. If\n" +
                "            your access to a Product has been terminated due to our breach, you may be entitled to a refund as set forth\n" +
                "            in Section 24c above.\n" +
                "        </p>" +
                " </li>\n" +
                "</ol>\n" +
                "\n" +
                "<p>\n" +
                "    In this Agreement \"we\", \"us\" and \"our\" means Example Broadcast Holdings Ltd (owner of the \"WXC\" brand),\n" +
                "    and in relation to any of our rights (but not our obligations), includes any company within the group of companies\n" +
                "    of which Example Broadcast Holdings Ltd forms part, as well as its affiliates, officers and employees.\n" +
                "</p> ";

        // The cast assumes R.id.wvTC in activity_tc is a WebView; any other view type throws
        // ClassCastException.
        wvTC = (WebView) findViewById(R.id.wvTC);
        // Rendered from the string itself with no base URL. The charset argument declares the text
        // as UTF-8. loadDataWithBaseURL keeps the '#' of the privacy link from cutting the page off.
        wvTC.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown, even if one is defined for this
        // activity.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Returning true marks the settings item as consumed without taking any action.
            return true;
        }

        // Every other item, including Home/Up, falls back to the Activity default.
        return super.onOptionsItemSelected(item);
    }
}
