/*
 * Shows a two-level help screen in which eight topic headings expand into numbered questions, and
 * tapping a question shows its stored answer or offers ways to contact support. onCreate builds a
 * SparseArray of SupportTicket groups from the parallel arrays groupTitles and questions, then
 * passes that same array to the inner expandable-list adapter. Each question row's text has the
 * form "id - question", and on a tap the adapter recovers the id from that text with extractNumber
 * and reads answers at id minus one. The ids in questions, the order of answers and the click
 * handler's list of contact-only ids must stay in step, or a tap opens the wrong answer.
 */
package org.telegram.ui.telemember.Support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import org.telegram.messenger.R;

/**
 * The activity owns the static content, builds the group model and holds the adapter, which is an
 * inner class so its click handlers can reach extractNumber, answers and the activity context.
 */
public class SupportActivity extends AppCompatActivity {
    /**
     * Keyed by group position 0 to 7 through buildGroups. The adapter looks groups up with
     * get(groupPosition), so the keys must stay equal to the list positions.
     */
    SparseArray<SupportTicket> groups = new SparseArray<SupportTicket>();
    /**
     * Group headings in display order. Index j here pairs with row j of questions and with
     * groupIcons[j] in the adapter.
     */
    String[] groupTitles = {
            "مشکلات و سوالات خرید از فروشگاه",
            "مشکلات و سوالات سفارش عضو و بازدید",
            "مشکل در تشخیص تعداد لفت",
            "مشکلات و سوالات عضو شدن و بازدید کردن",
            "مشکلات و سوالات کارت شارژ",
            "سوالات درباره ی مسابقه",
            "بلاک شدن در ویو ممبر",
            "دیگر مشکلات"
    };
    /**
     * One row per heading. Ids run from 1 to 34 across all rows with no gaps, and each id is both
     * the prefix shown in the row and the key into answers. The last entry of every row is an
     * "other problems" item that opens the contact dialog.
     */
    SupportMessage[][] questions = {
            {
                    new SupportMessage(1,"پول از حسابم کم شد ولی سکه طلای اضافه نشد"),
                    new SupportMessage(2, "چرا هنگام ورود به فروشگاه اطلاعات مورد نظر بارگذاری نمیشود"),
                    new SupportMessage(3, "از کجا میتونم کد هدیه پیدا کنم"),
                    new SupportMessage(4, "مشکلات دیگر")
            }
            ,{
            new SupportMessage(5, "از کجا میتونم اطلاعات سفارشاتم رو پیگیری کنم"),
                    new SupportMessage(6, "چرا کانالم تایید نشده"),
                    new SupportMessage(7, "انجام سفارش چقدر زمان میبرد"),
                    new SupportMessage(8, "در اطلاعات سفارشم نوشته شده اتمام ولی عضو و بازدید کمتر از مقدار نوشته شده است"),
                    new SupportMessage(9, "چرا جدیدا سرعت عضو گیری من کم شده"),
                    new SupportMessage(10, "چرا هر چقدر صبر میکنم عکس  کانالم لود نمیشه"),
                    new SupportMessage(11, "مشکلات دیگر"),
            }
            ,{
                    new SupportMessage(12, "چرا افرادی که از کانالم لفت داده اند شناسایی نشده اند"),
                    new SupportMessage(13, "تا چند روز ممبر ها اجازه ی لفت دادن از کانال را ندارند"),
                    new SupportMessage(14, "به ازای هر فردی که از کانال من لفت میده چند سکه طلا به من پس داده میشه"),
                    new SupportMessage(15, "مشکلات دیگر")
                }
            ,{
                    new SupportMessage(16, "چرا نمیتوانم در کانالی عضو شوم یا از هیچ کانالی بازدید کنم"),
                    new SupportMessage(17, "چرا بازدید از کانال انقدر زمان میبرد"),
                    new SupportMessage(18, "چرا برای عضو شدن باید به کانال رفت"),
                    new SupportMessage(19, "مشکلات دیگر")

            }
            ,{
                    new SupportMessage(20, "چرا در روز فقط یک کارت شارژ میتوان دریافت کرد"),
                    new SupportMessage(21, "چرا شارژ ها فقط 1000 تومانی هستند به جز رایتل"),
                    new SupportMessage(22, "کد شارژ اشتباه بود"),
                    new SupportMessage(23, "رمز کارت شارژم را فراموش کردم"),
                    new SupportMessage(24, "چگونه میتوانم کارت شارژ دریافت کنم"),
                    new SupportMessage(25, "چرا شارژ سیستم به پایان رسیده و شارژ نمیشود"),
                    new SupportMessage(26, "مشکلات دیگر"),
            }
            ,{
                    new SupportMessage(27, "از کجا مطمئن باشیم که برنده ی جایزه از قبل مشخص نیست و این فقط یک مسابقه ی نمایشی نیست"),
                    new SupportMessage(28, "طریقه ی امتیاز دهی به چه صورت است"),
                    new SupportMessage(29, "اگر برنده شدم چگونه جایزه ام را بگیرم"),
                    new SupportMessage(30, "چرا کسانی که معرف دارند از شانس بیشتری در گرفتن جایزه برخوردارند"),
                    new SupportMessage(31, "مشکلات دیگر"),
            }
            ,{
                    new SupportMessage(32, "دلایل بلاک شدن چیست"),
                    new SupportMessage(33, "مشکلات دیگر"),
            },
            {
                    new SupportMessage(34, "مشکلات دیگر")
            }
    };
    /**
     * Indexed by question id minus one, so id 1 reads element 0. The empty strings sit at the
     * slots of the "other problems" ids, which the click handler never looks up here.
     */
    String[] answers = {
            "همان گزینه ای که خریده اید را دوباره خرید کنید . این بار نیاز به پرداخت پول برای خرید نیست. برای مثال اگر گزینه ی 500 سکه طلا را خریدید و پول از حساب کم شد ولی سکه طلای اضافه نشد ، دوباره به فروشگاه رفته و گزینه ی 500 سکه طلا را انتخاب کنید . این بار بدون پرداخت 500 سکه طلا به حساب شما اضافه میشود . اگر باز هم اضافه نشد توکن خریدی که به ایمیل شما ارسال شده را برای ما بفرستید تا پیگیری کنیم .",
            "گاهی اوقات پاسخ درخواست برنامه از مارکت ها ( کافه بازار ، مایکت و ایان اپز ) برای برنامه ارسال نمیشود . لطفا در زمان های بعد دوباره امتحان کنید و اگر پس از چندین بار امتحان باز هم نتیجه نگرفتید با پشتیبانی تماس بگیرید .",
            "کد هدیه گاهی اوقات در کانال برنامه ، فیلم های تبلیغاتی برنامه که در آپارات هست یا کانال ها و سایت هایی که با ما قرار داد دارند یافت میشود . در حالت عادی کد هدیه برای شخص خاصی فرستاده نمیشود . هر کس مجاز است یک بار از هر کد هدیه استفاده کند و هر کد هدیه 50 بار قابلیت استفاده دارد ( یعنی اگر کد هدیه ای پیدا کردید میتونید با دوستانتان به اشتراک بگذارید و همه شما از تخفیف برخوردار شوید.",
            "",
            "با استفاده از گزینه ای که در منو ی برنامه است میتوانید سفارشاتتان را پیگیری کنید . مثلا چند نفر عضو کانال شده اند چه مقدار از سفارش باقی مانده ، چند نفر کانال را ترک کرده اند ، چند سکه طلا در ازای ترک کانال به شما داده شده و اطلاعات بیشتر .",
            "در صورتی که آیدی کانال عمومی نباشد ، آیدی اشتباه باشد یا پس از ثبت کانال در برنامه آیدی کانال دوباره خصوصی شود یا کانال برای مدتی حذف شود و دوباره با همان آیدی ساخته شود  کانال توسط ربات برنامه شناسایی شده و حذف میشود . واضح است که کانال های غیر اخلاقی ، ضد سیاست انقلاب اسلامی و ... . در صورتی که کانال شما به دلایل بالا رد نشده با پشتیبانی تماس بگیرید تا مورد بررسی شود .",
            "زمان دقیق اتمام سفارش مشخص نیست با توجه به روز های مختلف هفته ، ساعت شبانه روز ، زمان مسابقه و فاکتور های دیگر این زمان متغیر هست . البته واضح هست که هر قدر تعداد سفارش ها افزایش پیدا کند زمان هم افزایش پیدا میکند .",
            "برای قسمت عضویت در کانال ، افرادی کانال را ترک کرده اند که به زودی سکه طلا های لفت داده شده به حساب شما برخواهد گشت . برای قسمت بازدید هم گاهی اوقات مشکلات تلگرام در ثبت دقیق تعداد ویو ها وجود دارد . ولی ما این اطمینان را به شما میدهیم که تمام افرادی که سفارش داده اید کانال شما را مشاهده کرده اند . (برای اطمینان میتوانید خودتان یک  سفارش ثبت کنید و تست کنید که فقط با بازدید از کانال یک عدد از سفارش کم میشود )",
            "هر چه تعداد سفارش های شما بیشتر شود زمان بیشتری میبرد . به این دلیل که بسیاری از کاربران برنامه عضو کانال شما شده اند و دیگر نمیتوانند دوباره عضو شوند .",
            "گاهی اوقات اکانت شما برای چند ساعت از طرف تلگرام محدود میشود . به همین دلیل عکس کانال بارگذاری نمیشود . به همین خاطر گزینه ای قرار داده شده که بتوانید بدون تایید عکس آن را برای بررسی بفرستید .",
            "",
            "لطفا کمی صبر کنید . شاید فردی که کانال شما را ترک کرده هم اکنون آفلاین باشد .واضح است که ما تا زمانی که فرد آنلاین نشده قادر به تشخیص این امر نیستیم . به زودی یا فرد دوباره عضو کانال شما میشود یا سکه طلا های گرفته شده پس داده میشود .",
            "هر فرد که عضو کانال شما میشود تا چهار روز باید در کانال بماند و در صورتی که در این مدت از کانال خارج شود از او سکه طلا کم شده و به شما اضافه میشود . و شما با مطالب جالبی که در کانال میگذارید باید فرد را به ماندن در کانال مجاب کنید . ",
            "شما هنگام درخواست عضویت به ازای هر عضو دو سکه طلا پرداخت میکنید و به همین ترتیب به ازای خروج هر نفر از کانال شما دو سکه طلا به حساب شما منظور میشود . واضح است که برنامه ویو ممبر فقط در قبال افرادی که از همین برنامه در کانال شما عضو شده مسئول است و افراد دیگر را بررسی نمیکند .",
            "",
            "اگر از سرعت اینترنت خود مطمئن هستید که مشکل از طرف شما نیست توجه داشته باشید که تلگرام محدودیت هایی دارد ، که شما نمیتوانید در مدت زمان محدود ا وارد صفحه کانال های زیادی شوید . اگر به چنین مشکلاتی برخوردید ، انکی صبرکنید و بعدا دوباره امتحان کنید . ( محدودیت های تلگرام از 5 دقیقه تا 17 ساعت متغیر است )",
            "این طرح بازدید تنها توسط برنامه ویو ممبر انجام میشود و علاقه مندان زیادی دارد . بسیاری از ادمین های کانال مشتاق هستند که مطالب بیشتری از کانالشان دیده شود . همچنین سفارش شما هم به همین صورت است و افراد دیگر برای دیدن کانال شما وقت میگذارند  و مطالب بسیاری از کانال شما را مشاهده میکنند ، همچنین در آخر در صورت علاقه میتوان عضو کانال شد.",
            "این طرح عضویت تنها توسط برنامه ویو ممبر انجام میشود، بسیاری از افراد دوست دارند که هنگام عضو شدن در کانالی ، بدانند که کانال مورد نظر چه مطالبی را ارائه میدهد و در صورت تمایل عضو شوند . به این ترتیب شما کاربرانی را جذب میکنید که واقعا به کانال شما علاقه مند هستند. ( این یعنی تبلیغات هدفمند )",
            "",
            "کارت شارژ های برنامه محدود است برای این که افراد بیشتری بتوانند شارژ بگیرند ما مجبوریم که روزانه فقط یک کارت شارژ برای هر اکانت بگذاریم .",
            "به دلیل کمبود شارژ سیستم مجبوریم که حداقل میزان کارت شارژ را قرار بدهیم . به دلیل موجود نبودن کارت شارژ هزار تومانی رایل کارت دو هزار تومانی برای رایتل در نظر گرفته شده .",
            "در صورت اشتباه بودن کد شارژ به ما اطلاع دهید تا با ارائه دهنده ی خدمات شارژ ویو ممبر تماس بگریم و پاسخ ایشان برای شما ارسال میشود . درصورت تایید ارائه دهنده (در باره اشتباه بودن کد) کد جدید برای شما فرستاده میشود .",
            "کارت شارژ های اخیری که توسط شما سفارش داده شده درون صندوق شارژ ( در منو ی برنامه ) موجود است . با رفتن با صفحه گفته شده کد شارژ را خواهید دید . ",
            "با عضو شدن در کانال ها و بازدید کانال ها سکه و سکه طلا به دست می آورید . سپس میتوانید با موجودی خود کارت شارژ سفارش دهید . ( کارت شارژ به سکه طلا نیاز دارد، در صورتی که شما سکه دارید میتوانید ابتدا آن را به سکه طلا تبدیل کرده و سپس اقدام به درخواست کارت شارژ دهید )",
            "با توجه به میزان سفارشات عضو ، بازدید و ... تشخیص داده میشود که آیا پنل شارژ باز باشد یا بسته ( توسط مدیر سیستم تعیین میگردد )",
            "",
            "ما برای اطمینان به شما نه تنها امتیاز بلکه تمام اطلاعات که موجب برنده شدن فردی میشوند را برای همه ی کاربران به نمایش در آورده ایم. تعداد عضویت ، تعداد بازدید ، تعداد ترک کانال ، لیست تمام افرادی که فرد را به عنوان معرف معرفی کرده اند و نمایش امتیاز گیری این افراد . پس به هیچ طریق امکان تقلب در رده بندی وجود ندارد . ",
            "در صورتی که برنده ی خوش شانس ما باشید . ( نفر اول ) با شماره ی تلگرامی که دربرنامه با آن عضو شده اید تماس گرفته میشه و اقدامات لازم برای ارسال جایزه انجام میشود، (نفرات دوم تا دهم ) جایزه به طور خودکار به اکانت شما منتقل میشود .",
            "در صورتی که برنده ی خوش شانس ما باشید . ( نفر اول ) با شماره ی تلگرامی که دربرنامه با آن عضو شده اید تماس گرفته میشه و اقدامات لازم برای ارسال جایزه انجام میشود، (نفرات دوم تا دهم ) جایزه به طور خودکار به اکانت شما منتقل میشود .",
            "افرادی که معرف دارند به سرعت عضو گیری و ... کمک میکنند و باعث پیشرفت برنامه میشوند . شما هم میتوانید با معرفی افراد فعال به برنامه شانس خود را در برنده شدن افزایش دهید.",
            "",
            "تلاش برای هک کردن سکه و سکه طلا ، ارسال کانال های غیر اخلاقی و ضد سیاست های نظام  و ..."
    };

    /**
     * Recovers a question id from a row string by testing substrings from 34 down to 1 and
     * returning the first match, or 0 if none matches. Testing the larger numbers first is what
     * lets "12 - ..." return 12 rather than 1 or 2. contains() scans the whole text, including the
     * question wording. Example: question 21's text also contains "1000", but the "21" test runs
     * before the "10" test, so 21 is returned.
     */
    public int extractNumber(String s) {
        if (s.contains("34")) {
            return 34;
        } else if (s.contains("33")) {
            return 33;
        } else if (s.contains("32")) {
            return 32;
        } else if (s.contains("31")) {
            return 31;
        } else if (s.contains("30")) {
            return 30;
        } else if (s.contains("29")) {
            return 29;
        } else if (s.contains("28")) {
            return 28;
        }else if (s.contains("27"))
        {
            return 27;
        }else if (s.contains("26"))
        {
            return 26;
        }else if (s.contains("25"))
        {
            return 25;
        }else if (s.contains("24")) {
            return 24;
        } else if (s.contains("23")) {
            return 23;
        } else if (s.contains("22")) {
            return 22;
        } else if (s.contains("21")) {
            return 21;
        } else if (s.contains("20")) {
            return 20;
        } else if (s.contains("19")) {
            return 19;
        }else if (s.contains("18")){
            return 18;
        }else if (s.contains("17")){
            return 17;
        }else if (s.contains("16")){
            return 16;
        }else if (s.contains("15")){
            return 15;
        }else if (s.contains("14")){
            return 14;
        }else if (s.contains("13")){
            return 13;
        }else if (s.contains("12")){
            return 12;
        }else if (s.contains("11")){
            return 11;
        }else if (s.contains("10")){
            return 10;
        }else if (s.contains("9")){
            return 9;
        }else if (s.contains("8")){
            return 8;
        }else if (s.contains("7")){
            return 7;
        }else if (s.contains("6")){
            return 6;
        }else if (s.contains("5")){
            return 5;
        }else if (s.contains("4")){
            return 4;
        }else if (s.contains("3")){
            return 3;
        }else if (s.contains("2")){
            return 2;
        }else if (s.contains("1")){
            return 1;
        }else {
            // Reached only when the text has no digit from 1 to 9 at all. The click handler would
            // then index answers at -1.
            return 0;
        }
    }
    /**
     * Turns the static arrays into SupportTicket groups. Each child string is the id, " - " and
     * the question text, which is the format extractNumber parses back on a tap.
     */
    public void buildGroups(){
        // The bound 8 matches the current number of entries in both groupTitles and questions, and
        // both arrays are indexed with j.
        for(int j=0;j<8;j++){
            // This test does not depend on j, so it either admits every group or none.
            if(groupTitles.length>0) {
                SupportTicket ct = new SupportTicket(groupTitles[j]);
                for(int i=0;i<questions[j].length;i++) {
                    ct.replies.add(questions[j][i].getId() + " - " +questions[j][i].getText());
                }
                ct.text = groupTitles[j];
                // append keeps the keys in ascending order, and since j rises from 0 each key
                // equals its position, which the adapter's get(groupPosition) relies on.
                groups.append(j, ct);
            }
        }


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_main);
        // Must run before the adapter is created and attached. The adapter is never notified of
        // changes, so groups has to be complete by the time the list first asks for its counts.
        buildGroups();
        ExpandableListView listView = (ExpandableListView)findViewById(R.id.listView);
        // The adapter receives the same SparseArray instance, not a copy, so it reads whatever
        // buildGroups put there.
        SupportListAdapter adapter = new SupportListAdapter(this, groups);
        listView.setAdapter(adapter);

    }
    /**
     * Serves the grouped questions to the ExpandableListView. Group and child counts come straight
     * from the groups array, and taps on child rows are handled by a listener attached to each row
     * view.
     */
    public class SupportListAdapter extends BaseExpandableListAdapter{

        public SupportListAdapter(Activity act, SparseArray<SupportTicket> groups){
            activity = act;
            this.groups = groups;
            // The inflater is taken once from the activity and reused for every group and child
            // row.
            inflater = act.getLayoutInflater();

        }

        private final SparseArray<SupportTicket> groups;
        public LayoutInflater inflater;
        public Activity activity;

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns the "id - question" string that buildGroups stored. getChildView casts it
            // back to String.
            return groups.get(groupPosition).replies.get(childPosition);

        }

        /**
         * Every child reports id 0. Because hasStableIds returns false, the list does not rely on
         * these ids to track rows.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
            // Declared final so the click listener below captures the text of this particular
            // binding.
            final String text = (String) getChild(groupPosition, childPosition);
            // Recycled rows keep their old listener until the one below replaces it, because
            // setOnClickListener is called on every bind.
            if (view == null) {
                view = inflater.inflate(R.layout.support_listrow_details, null);
            }
            // Get a view that displays details.
            TextView textView = (TextView) view.findViewById(R.id.textView1);
            textView.setText(text);

            // Clicks are handled on the row view itself. isChildSelectable returns false, so the
            // list's own child-click callback is not the path used here.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Ids 4, 11, 15, 19, 26, 31, 33 and 34 are the last entry in each group. These
                    // ids go to the contact dialog, and every other id shows answers[id - 1].
                    // Example: tapping "7 - ..." shows answers[6].
                    final int selectedQuestionNumber =extractNumber(text);
                    // "Other problems" entries open the contact dialog instead of an answer
                    if(selectedQuestionNumber!=4 && selectedQuestionNumber!=11 && selectedQuestionNumber!=15 && selectedQuestionNumber!=19 &&
                            selectedQuestionNumber!=26 && selectedQuestionNumber!=31 && selectedQuestionNumber!=33 && selectedQuestionNumber!=34) {
                        new AlertDialog.Builder(SupportActivity.this).setTitle("پاسخ")
                            .setMessage(answers[selectedQuestionNumber - 1])
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                // The empty handler still gives the dialog a positive button.
                                // AlertDialog dismisses itself when that button is pressed.
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)

                            .show();
                    }else{
                        // runOnUiThread runs the Runnable at once when it is called from the UI
                        // thread, which is where view click listeners are invoked.
                        SupportActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(SupportActivity.this)
                                    .setTitle("ارتباط با ما")
                                    .setMessage("برنامه پشتیبانی را مشخص کنید")
                                    .setPositiveButton("تلگرام", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Opens the support chat address with ACTION_VIEW,
                                            // leaving the choice of handler to the system.
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://telegram.me/support_example"));
                                            startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton("ایمیل", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                            // The message/rfc822 type limits the chooser to apps
                                            // that handle email, and EXTRA_EMAIL takes an array of
                                            // recipient addresses.
                                            emailIntent.setType("message/rfc822");
                                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});
                                            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "ویو ممبر");
                                            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, " ");

                                            // createChooser always shows a picker. The catch turns
                                            // a missing target into a short toast instead of a
                                            // crash.
                                            try {
                                                startActivity(Intent.createChooser(emailIntent, "ارسال ایمل"));
                                            } catch (ActivityNotFoundException ex) {
                                                Toast.makeText(SupportActivity.this,
                                                        "There are no email clients installed.",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    })

                                    .setIcon(R.drawable.ic_launcher)
                                    .show();
                            }
                        });
                    }
                }
            });
            return view;
        }

        /**
         * The child count is the size of the replies collection, so it equals the length of that
         * group's row in questions.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).replies.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // This is 8 after buildGroups runs, and 0 if the list were drawn before it ran.
            return groups.size();
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);

        }

        /**
         * Every group reports id 0. This is consistent with hasStableIds returning false.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        /**
         * Indexed by group position in getGroupView, so it must have at least as many entries as
         * there are groups. It currently holds nine identical ids for eight groups.
         */
        public int[] groupIcons = {R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher,
                R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher};
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
            if (view == null) {
                // The group layout's root view is cast to CheckedTextView below, so that layout
                // must have a CheckedTextView as its root element.
                view = inflater.inflate(R.layout.support_listrow_group, null);
            }
            // The checked state mirrors isExpanded, so the row's check drawable shows whether the
            // group is open. The icon is drawn to the left of the heading text.
            SupportTicket group = (SupportTicket) getGroup(groupPosition);
            ((CheckedTextView) view).setText(group.text);
            ((CheckedTextView) view).setChecked(isExpanded);
            ((CheckedTextView) view).setCompoundDrawablesWithIntrinsicBounds(groupIcons[groupPosition], 0, 0, 0);

            return view;
        }

        /**
         * Returning false tells the list not to use item ids to keep track of rows when the data
         * changes.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Children are not selectable through the list itself. Taps still work because
         * getChildView attaches its own OnClickListener to each row.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }
}
